/*
 * Chat input that sends as SMS when the target userid is a phone number and otherwise defers to
 * the base chat send. For SMS targets it shows a header, price info and a live counter, which
 * onMessageTextDidChange keeps up to date. Sending first checks anonymity, available lines and SMS
 * support for the chosen number. sendSms then sends on a worker thread, guarded by the sending
 * flag, and posts UI updates back to the view.
 */
package com.tallanix.mobile.android.fragments

import android.os.Bundle
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.common.SCProfile
import com.belmevia.sdk.pub.core.SCProfileHandler
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.fragments.board20.SCChat20InputFragment
import com.tallanix.mobile.android.R
import com.tallanix.mobile.android.data.numbermanagment.NumberManager
import com.tallanix.mobile.android.db.NumberData
import com.tallanix.mobile.android.util.DialogUtil
import com.tallanix.mobile.android.util.Str
import com.tallanix.mobile.android.util.ToastExtra
import java.util.Timer
import java.util.TimerTask

class Chat20InputFragment : SCChat20InputFragment() {

    /**
     * Chosen sending number. When it is null, xCallerId falls back to the profile's own number and
     * canSendSMS returns false.
     */
    var numberData: NumberData? = null
        set(value) { field = value}

    var anonymous = false
        set(value) { field = value }

    private var sending = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val res = super.onCreateView(inflater, container, savedInstanceState)
        // The SMS views are made visible only for phone-number targets; otherwise they stay as the
        // base layout set them.
        if (isSMS) {
            smsHeader?.visibility = View.VISIBLE
            priceInfo?.visibility = View.VISIBLE
            charCount?.visibility = View.VISIBLE
        }

        return res
    }

    val isSMS: Boolean
        get() = Str.isPhonenumber(targetUserid)


    override fun onMessageTextDidChange(textField: Editable?) {
        super.onMessageTextDidChange(textField)
        updateCharCount()
    }

    public override fun enableSendButton(enable: Boolean) {
        super.enableSendButton(enable)
        // The send button stays visible whatever enable is; only its enabled state follows the
        // base class.
        sendButton?.visibility = View.VISIBLE
    }

    override fun showPTTButton(show: Boolean) {
        super.showPTTButton(show)
        val view = pttMicButton
        view?.visibility = View.GONE
    }

    /**
     * Shows length/per-SMS limit, two spaces, then the part count and unit. For example, 200 plain
     * characters give "200/160  2" followed by the unit text.
     */
    fun updateCharCount() {
        val s = messageText?.text?.toString() ?: ""

        val charCountPerSms = getCharCountPerSms(s)
        val smsCount = getSmsCount(s)
        val b = StringBuilder(s.length + 1 + charCountPerSms + 2 + smsCount + resources.getString(R.string.sc_priceinfo_unit_sms).length).append(s.length).append("/").append(charCountPerSms).append("  ").append(smsCount).append(resources.getString(R.string.sc_priceinfo_unit_sms))
        charCount?.text = b.toString()
    }

    /**
     * Text that Str.isWideString reports as wide fits 70 characters per SMS; other text fits 160.
     */
    fun getCharCountPerSms(message: String): Int = if (Str.isWideString(message)) 70 else 160

    /**
     * Ceiling division: 140 wide characters give 2 parts and 141 give 3, while an empty message
     * gives 0.
     */
    fun getSmsCount(message: String): Int {
        val charCountPerSms = getCharCountPerSms(message)
        val i = message.length / charCountPerSms
        return if (message.length % charCountPerSms != 0) i + 1 else i
    }

    protected val xCallerId: String
        get() = if (numberData == null) SCProfileHandler.instance().getProfile().ownNumber else numberData!!.number

    override fun onButtonSendClicked() {
        // Checks run in order: an anonymous target or having no lines stops any send, and SMS
        // targets also need SMS support on the chosen number. If the SMS text is null, control
        // falls through to the base send.
        if (anonymous) {
            ToastExtra.showToast(activity, "No text message to anonymous contacts!", Toast.LENGTH_SHORT, Gravity.CENTER)
            return
        }

        if (NumberManager.instance().numLines == 0)
        {
            DialogUtil.showNoLineDialog(activity)
            return
        }

        if (isSMS) {

            if (!canSendSMS()) {
                ToastExtra.showToast(activity, "Line does not support text messages!", Toast.LENGTH_SHORT, Gravity.CENTER)
                return
            }

            val s = messageText?.text?.toString()
            val userid = targetUserid ?: return

            if (s != null) {
                sendSms(userid, xCallerId, s)
                return
            }
        }

        super.onButtonSendClicked()
    }

    fun sendSms(userid: String, xcallerid: String, message: String): Int {
        // The sending flag ignores taps while a send is running. It is reset on the worker thread
        // once sendMessage returns, or at once when SIP is inactive.
        if (sending)
            return 0
        if (message.length <= 0)
            return 0

        sending = true
        getSmsCount(message)

        Ln.d("fc_test", "userid: %s, xcallerid: %s", userid, xcallerid)
        if (!SCCoreFacade.instance().isSipConnectionActive() ) {
            Ln.d("sc_chat", "sendMessage: isSipConnectionActive == false")
            notifyOfflineEvent()
            sending = false
            // 100 marks the offline case. 0 covers both a skipped call and a started send, since
            // the outcome arrives asynchronously.
            return 100
        }

        sendButton?.isEnabled = false

        Thread(Runnable {
            val res = SCCoreFacade.instance().sendMessage(userid, xcallerid, message)
            sending = false
            Ln.d("fc_test", "success: %b", res)
            if (res) {

                // UI changes are posted to the view because this code runs on the worker thread.
                // If view is null, nothing is posted.
                view?.post(Runnable {
                    sendButton?.isEnabled = false
                    resetUI()
                })

                // Credit is refreshed once, 2000 ms after a successful send, and the timer cancels
                // itself after running.
                val timer = Timer()
                timer.schedule(object : TimerTask() {
                    override fun run() {
                        SCCoreFacade.instance().updateCredit()
                        timer.cancel()
                    }
                }, 2000)

            } else {
                view?.post(Runnable {
                    Ln.d("sc_chat", "sendMessage: result == false")
                    notifyOfflineEvent()
                    sendButton?.isEnabled = true
                })
            }
        }).start()

        return 0
    }

    fun canSendSMS(): Boolean {
        // Only an explicitly chosen numberData can send SMS; the profile fallback used by
        // xCallerId is not considered here.
        val num = if (numberData == null) null else numberData!!.number
        if (num == null)
            return false

        val profile: SCProfile? = SCCoreFacade.instance().getProfile()
        return profile?.supportsSMS(num) ?: false
    }
}
