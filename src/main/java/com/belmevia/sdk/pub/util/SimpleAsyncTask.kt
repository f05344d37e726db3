/*
 * Wraps AsyncTask with an optional progress dialog and toast feedback, all tied to a weakly held
 * context. onPreExecute sets up the dialog, showing it at once or after a delay, and then calls
 * onInternalPreExecute. onPostExecute dismisses the dialog. If the context still lives, it treats
 * a null or false result as failure and anything else as success, runs the matching toast and
 * hook, and then runs onFinished. The context reference is cleared after a completed run.
 */
package com.belmevia.sdk.pub.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.view.Gravity
import android.widget.Toast
import com.belmevia.lib.androidlog.Ln
import com.belmevia.lib.xml.StringExtra
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.util.device.ToastUtil
import java.lang.ref.WeakReference

/**
 * The delay is in milliseconds: 0 shows the dialog immediately, a positive value posts the show,
 * and a negative value never shows it. A null success message means no success toast.
 */
abstract class SimpleAsyncTask <T> @JvmOverloads constructor(

    context: Context?,
    private val _delay: Long = 0,
    private val _succcessMessage: String? = null,
    private var _failedMessage: String? = null) : AsyncTask<Void, Void, T>() {

    /**
     * Every UI step reads this again and skips its work once the context has been collected.
     */
    protected var dialogContext: WeakReference<Context>? = null
    protected var progressDialog: ProgressDialog? = null

    protected var _handler: Handler? = null
    protected var _progressText: String? = null
    protected var _isCancelable: Boolean = false
    protected var _progressDialogFactory: IProgressDialogFactory? = null


    /**
     * Without a context no progress text is set, so onPreExecute returns early: no dialog appears
     * and onInternalPreExecute is not called.
     */
    init {
        if(context != null) {
            dialogContext = WeakReference<Context>(context)
            this._progressText = getWaitMessage(context)

            if(this._failedMessage == null) {
                this._failedMessage = getErrorMessage(context);
            }
        }
    }

    companion object {
        fun getErrorMessage(context: Context): String {
            return context.getString(R.string.sc_msg_unknown_error)
        }

        fun getWaitMessage(context: Context): String {
            return context.getString(R.string.sc_msg_std_please_wait)
        }
    }

    /**
     * Valid means the context is still reachable and, for an Activity, neither finishing nor
     * destroyed; if isDestroyed throws, the context counts as invalid.
     */
    private val isContextValid: Boolean
        get() {
            val ctx = dialogContext?.get() ?: return false

            if (ctx is Activity) {
                if (ctx.isFinishing)
                    return false

                try {
                    return !ctx.isDestroyed
                } catch (t: Throwable) {
                    return false
                }

            }
            return true
        }

    /**
     * A pending delayed show is removed first, so the dialog cannot appear after cancellation.
     */
    fun doCancel(interrupt: Boolean) {
        _handler?.removeCallbacksAndMessages(null)
        if (progressDialog != null)
            progressDialog!!.dismiss()

        cancel(interrupt)
    }

    protected open fun onShowFailure() {
        val message = _failedMessage
        if(StringExtra.isNullOrEmpty(message)) return
        val ctx = dialogContext?.get()
        if(ctx != null && this.isContextValid) {
            ToastUtil.showToastText(ctx, message, Toast.LENGTH_LONG, Gravity.BOTTOM)
        }
    }

    protected open fun onShowSuccess() {
        val message = _succcessMessage
        if(StringExtra.isNullOrEmpty(message)) return
        val ctx = dialogContext?.get()
        if(ctx != null && this.isContextValid) {
            ToastUtil.showToastText(ctx, message, Toast.LENGTH_SHORT, Gravity.BOTTOM)
        }
    }
    protected open fun onFinished() {

    }

    protected open fun onFailure() {

    }

    protected open fun onSuccess(result: T) {
    }

    protected open fun onInternalPreExecute() {
    }

    protected fun onCreateProgressDialog(): ProgressDialog? {
        val ctx = dialogContext?.get() ?: return null
        // If the factory is absent or returns null, a plain ProgressDialog is used.
        return _progressDialogFactory?.createProgressDialog(ctx) ?: ProgressDialog(ctx);
    }

    override fun onPostExecute(result: T?) {

        try {
            if (_handler != null) {
                _handler!!.removeCallbacksAndMessages(null)
            }

            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only a Boolean false counts as failure besides null; any other value, including 0 or an
        // empty result, is success.
        val isFalse = result is Boolean && result == false

        // The dialog is dismissed before this check, so it closes even when the screen is gone.
        // With an invalid context no hook runs, not even onFinished.
        if (!isContextValid) {
            Ln.e("fc_err", "SimpleAsyncTask - onPostExecute : Context not longer valid!")
            dialogContext = null
            return
        }


        try {
            if (result == null || isFalse) {
                this.onShowFailure()
                onFailure()
                // This runs in onPostExecute, so it logs the calling thread's stack, not the stack
                // of the background work.
                printStackTrace()
            } else {
                this.onShowSuccess()
                this.onSuccess(result)
            }
        } catch (t:Throwable ) {
            Ln.e("fc_err", "SimpleAsyncTask - onPostExecute - result", t)
        }

        // Runs after both outcomes and has its own try, so a throwing success or failure hook does
        // not stop it.
        try {
            this.onFinished()
        }
        catch (t:Throwable ) {
            Ln.e("fc_err", "SimpleAsyncTask - onPostExecute - finished", t)
        }

        dialogContext = null
    }

    protected fun printStackTrace() {
        Ln.d("fc_task", "SimpleAsyncTask - printStackTrace:")
        try {
            for (element in Thread.currentThread().stackTrace) {
                Ln.d("fc_task", "SimpleAsyncTask - onError: %s", element.toString())
            }
        } catch (e: Exception) {
        }

    }

    override fun onPreExecute() {
        try {
            // Both this return and the one after onCreateProgressDialog leave the method, skipping
            // onInternalPreExecute.
            val progressText = _progressText?: return
            if(!this.isContextValid) {
                Ln.e("fc_err", "SimpleAsyncTask - onPreExecute : Context not longer valid!")
                // When the context is already gone, the task is cancelled before any dialog is
                // created.
                doCancel(true)
                dialogContext = null
                return
            }
            progressDialog = onCreateProgressDialog() ?: return

            progressDialog?.apply {
                setCancelable(_isCancelable)
                setMessage(progressText)
                if (_delay == 0L) {
                    show()
                } else if (_delay > 0) {
                    _handler = Handler()
                    // The context is checked again because the Activity may finish during the
                    // wait.
                    _handler!!.postDelayed({
                        if (isContextValid) {
                            show()
                        }
                    }, _delay)
                }
            }
        } catch (e: Exception) {
            Ln.e("sc_async", "SimpleAsyncTask:onPreExecute", e)
        }

        onInternalPreExecute()
    }

    /**
     * Cancelability and the dialog factory are read only in onPreExecute, so these setters must be
     * called before execute.
     */
    fun setCancelable(isCancelable: Boolean): SimpleAsyncTask<T> {
        this._isCancelable = isCancelable
        return this
    }

    fun setProgressDialogFactory(factory: IProgressDialogFactory): SimpleAsyncTask<T> {
        this._progressDialogFactory = factory
        return this
    }

    /**
     * This also updates the message of a dialog that already exists.
     */
    fun setProgressText(text: String): SimpleAsyncTask<T> {
        this._progressText = text
        progressDialog?.setMessage(text)
        return this
    }
}
