/*
 * Runs the SDK's Android background service. It gives bound clients a C2CallServiceSlave binder,
 * and when the system restarts it with no intent it restarts the ServiceManager and logs in again.
 * When the app's task is removed, it suspends to push once. One SipEventListener and the newest
 * instance are kept in the companion, so credentials set on one instance carry over to the next
 * one built while the old reference is still held. Whether a start is sticky comes from a string
 * resource, read on each start command.
 */
package com.belmevia.sdk.pub.services.c2callservice

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.util.HashUtil
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.prefs.GlobalPrefs
import com.belmevia.sdk.runtime.ServiceManager
import com.belmevia.sdk.service.mediator.C2CallServiceMediator
import com.belmevia.sdk.sip.SipEventListener

class C2CallService : Service {
    val handler: Handler = Handler()

    /**
     * This string is the lock for creating the shared listener and for the stopped flag in
     * onTaskRemoved.
     */
    private val mMutex: String = "_MUTEX_"

    private var mEmail: String? = null
    private var mPassword: String? = null
    private var mRawPassword: String? = null
    var isInitialized = false
    protected var stopped = false
    private var isSticky = false

    private val mSlave: C2CallServiceSlave
    constructor() {
        Ln.d("fc_service", "C2CallService.<init>() - old instance: %s", currentInstance)
        // Only the first constructor call after the listener has been cleared creates a new
        // listener, and later instances reuse that same listener.
        synchronized(mMutex) {
            if (sharedSipListener == null) {

                sharedSipListener = SipEventListener()

            }
        }
        // If an older instance is still registered, its email and both password forms are copied,
        // so the new instance keeps the login.
        if (currentInstance != null) {
            mEmail = currentInstance!!.email
            mPassword = currentInstance!!.password
            mRawPassword = currentInstance!!.rawPassword

        }

        currentInstance = this
        mSlave = C2CallServiceSlave(this)

    }

    override fun onBind(intent: Intent): IBinder? {
        Ln.d("fc_service", "C2CallService.onBind()")
        return mSlave
    }

    override fun onCreate() {
        super.onCreate()
        Ln.d("fc_service", "C2CallService.onCreate()")
        C2CallServiceMediator.getInstance().invalidateConnection()
    }

    override fun onDestroy() {
        Ln.d("fc_service", "onDestroy()")

        // Disposes of the shared listener and clears it, so the next instance that is constructed
        // builds a fresh one.
        if (sharedSipListener != null) {
            sharedSipListener!!.dispose()
            sharedSipListener = null
        }

        super.onDestroy()
        currentInstance = null
    }

    override fun onLowMemory() {
        Ln.d("fc_service", "C2CallService.onLowMemory()")
        super.onLowMemory()
    }

    override fun onRebind(intent: Intent) {
        Ln.d("fc_service", "C2CallService.onRebind()")
        super.onRebind(intent)
    }

    override fun onStart(intent: Intent, startId: Int) {
        Ln.d("fc_service", "C2CallService.onStart()")
        super.onStart(intent, startId)
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Ln.d("fc_service", "C2CallService.onStartCommand() - %s / %d / %d", intent, flags, startId)


        val notifier = C2CallSdk.notifier()
        notifier?.clearNotifications(this)

        startForeground(0, null)

        // A null intent means the system restarted the service, so restart the main services and log in again
        if (intent == null) {
            object : Thread() {
                override fun run() {

                    val globalPrefs = GlobalPrefs.getInstance()

                    // The guard flag defaults to true when GlobalPrefs is not yet available and
                    // also when the sc_services_started key is missing.
                    var launchServiceGuards = true;
                    if (globalPrefs == null) {
                        Ln.w("fc_service", "C2CallService.* * * Warning- onStartCommand() - GlobalPref not initialized, yet");
                    } else {
                        launchServiceGuards = globalPrefs!!.getBoolean("sc_services_started", true);
                    }

                    Ln.d("fc_session", "C2CallService.onStartCommand() - restarting main service... - launch service guards: %b", launchServiceGuards)
                    Ln.d("fc_session", "C2CallService.onStartCommand() - launch service guards: %b", launchServiceGuards)

                    // Stopping first makes the start a full restart. Both guard arguments passed
                    // to autoLoginIfPossible come from launchServiceGuards.
                    ServiceManager.getInstance().stop()
                    ServiceManager.getInstance().start()

                    Ln.d("fc_session", "C2CallService.onStartCommand() - autoLoginIfPossible: force = true")
                    ServiceManager.getInstance().autoLoginIfPossible(C2CallSdk.instance().context, launchServiceGuards, launchServiceGuards, true)
                    Ln.d("fc_session", "C2CallService.onStartCommand() - restarting main service - done.")

                }
            }.start()
        }


        // The comparison ignores case, so a resource value of "TRUE" or "true" gives START_STICKY
        // and any other value gives START_NOT_STICKY. The result is also stored in the isSticky
        // field.
        val isSticky = "true".equals(getString(R.string.sc_sticky_service), ignoreCase = true)

        this.isSticky = isSticky
        val startMode = if (isSticky) Service.START_STICKY else Service.START_NOT_STICKY

        Ln.w("fc_service", "C2CallService.onStartCommand() - isSticky: %b", isSticky)

        return startMode
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Ln.w("fc_service", "C2CallService.onTaskRemoved()")
        // The stopped flag is checked and set under the lock, so suspendToPush runs at most once
        // per instance even if this callback repeats.
        synchronized(mMutex) {
            if (stopped) {
                Ln.w("fc_service", "C2CallService.onTaskRemoved() - Already stopped, do nothing!")
                return
            } else {
                stopped = true
            }

        }

        // The suspend runs on its own thread so that the callback returns at once. Any exception
        // from suspendToPush is logged and not rethrown.
        val th = Thread(Runnable {
            Ln.e("fc_tmp", "C2CallService.supendToPush()")
            try {
                SCCoreFacade.instance().suspendToPush()
            } catch (ex: Exception) {
                Ln.e("fc_err", "SCOverlayService.supendToPush", ex)
            }
        })
        th.start()
        if (false == isSticky) {
            Ln.w("fc_service", "C2CallService stopSelf()")

        } else {
            Ln.w("fc_service", "C2CallService stopSelf()")
        }
    }

    override fun onUnbind(intent: Intent): Boolean {
        Ln.d("fc_service", "C2CallService.onUnbind()")
        // When any client unbinds, the service asks to stop itself.
        stopSelf()
        return super.onUnbind(intent)
    }

    /**
     * Keeps the password as entered and also stores its HashUtil.sha1 form, which the password
     * getter returns.
     */
    fun setPassword(password: String?) {
        mRawPassword = password
        mPassword = HashUtil.sha1(password)
    }

    val password: String?
        get() = mPassword

    val mutex: String
        get() = mMutex

    var email: String?
        get() = mEmail
        set(email_i) {
            mEmail = email_i
        }

    fun stop() {
        Ln.d("fc_service", "C2CallService.stop()")
        stopSelf()
    }

    val sipListener: SipEventListener?
        get() = sharedSipListener

    companion object {
        private var sharedSipListener: SipEventListener? = null
        private var currentInstance: C2CallService? = null

        @JvmStatic
        fun instance(): C2CallService? = currentInstance

        protected var instanceCount = 0
        protected var mutex = "C2CallService-Mutex"
    }

    var rawPassword: String?
        get() = mRawPassword
        /**
         * Outside subclasses, setPassword is the only way to change the raw password, and it
         * updates the hashed form at the same time.
         */
        protected set(value) {
            mRawPassword = value
        }

}
