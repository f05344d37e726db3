/*
 * Handles the broadcast actions behind an incoming call's accept, reject and ring controls, and
 * cancels the call's notification once the call is acted on or ends. Each action reads the pending
 * call from SCCallManager, which IncomingCallHandler sets; if none is stored, the action does
 * nothing. Accepting opens the callbar and takes the call on a worker thread, and rejecting hangs
 * up on one; both first stop the ringing. A subscription made at construction routes call events
 * to onEvent, which clears the notification when a call's status is a termination status.
 */
package com.tallanix.mobile.android.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationManagerCompat

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.common.SCIncomingCallData
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.StartType
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager
import com.belmevia.sdk.pub.eventbus.SCEventCallback
import com.belmevia.sdk.pub.eventbus.SCThreadMode
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent
import com.belmevia.sdk.pub.facade.SCCoreFacade
import com.belmevia.sdk.pub.facade.SCMediaFacade
import com.belmevia.sdk.pub.util.SCCallManager
import com.tallanix.mobile.android.R

class IncomingCallReceiver : BroadcastReceiver() {

    //-----------------------------------------------------------------------------
    // Ctor
    //-----------------------------------------------------------------------------
    init {
        // Registers this instance with the SDK event bus so the @SCEventCallback method onEvent
        // receives SCCallEvent; each new receiver instance subscribes itself.
        SCCoreFacade.instance().subscribe(this)
    }

    //-----------------------------------------------------------------------------
    // Overrides / Impls
    //-----------------------------------------------------------------------------
    override fun onReceive(context: Context?, intent: Intent?) {
        var context = context
        // A null context returns before any action, since every branch below needs it for media,
        // callbar or notification calls.
        if (null == context) {
            return
        }
        // These are separate ifs, not else-if. Any action except RING, matched or not, falls
        // through to the notification cancel at the end.
        if (intent?.action == "com.belmevia.incoming.call.AUDIO_CALL") {
            Ln.d("sc_call", "Received Take AudioCall Intent")
            takeCall(context, false)
        }
        if (intent?.action == "com.belmevia.incoming.call.VIDEO_CALL") {
            Ln.d("sc_call", "Received Take VideoCall Intent")
            takeCall(context, true)
        }
        // Reject the incoming call
        if (intent?.action == "com.belmevia.incoming.call.REJECT_CALL") {
            Ln.d("sc_call", "Received Reject Call Intent")
            rejectCall(context)
        }
        // Returns early, so starting the ring leaves the call's notification in place.
        if (intent?.action == "com.belmevia.incoming.call.RING") {
            SCMediaFacade.instance().startCallIndication(context)
            return
        }

        //Try to get data from SCCallManager
        val data = SCCallManager.getIncomingCallData() ?: return
        var id: Int? = null
        val notifier = Notifier.instance?.get()
        if (null != notifier) {
            id = notifier.getNotificationId(data.sipCallId)
        }
        if (null != id) {
            NotificationManagerCompat.from(context).cancel(id)
        }
    }

    @SCEventCallback(threadMode = SCThreadMode.MainThread)
    protected fun onEvent(evt: SCCallEvent) {
        Ln.d("fc_tmp", "SCIncomingCallController.onEvent() - evt: %s", evt)
        // Only terminal statuses clear the notification; other call events are just logged.
        if (evt.getStatus().isTerminationStatus()) {
            val data = SCCallManager.getIncomingCallData() ?: return
            var id: Int? = null
            val notifier = Notifier.instance?.get()
            if (null != notifier) {
                id = notifier.getNotificationId(data.sipCallId)
            }
            // The cancel uses the main activity as its context, so without one the notification
            // stays.
            val activity = C2CallSdk.instance().getMainActivity()
            if (null == activity) {
                return
            }
            if (null != id) {
                NotificationManagerCompat.from(activity).cancel(id)
            }
        }
    }

    private fun takeCall(context: Context, useVideo: Boolean) {
        val data = SCCallManager.getIncomingCallData() ?: return
        // Ringing stops before the callbar opens; the call itself is taken afterwards on a
        // separate thread.
        SCMediaFacade.instance().stopCallIndication(context)
        C2CallSdk.startControl().openCallbar(
            context, null,
            data.callerId,
            data.to,
            R.layout.sc_callbar,
            StartType.Activity
        )
        onSendInviteOk(data, useVideo)
    }

    protected fun onSendInviteOk(data: SCIncomingCallData, isVideo: Boolean) {
        // Clearing missed calls and taking the call run off the caller's thread; a false result
        // from takeCall leads to reconnectService.
        object : Thread() {
            override fun run() {
                SCMissedCallManager.clear(data.callerId)
                if (false == SCCoreFacade.instance().takeCall(isVideo)) {
                    Ln.e("fc_error", "* * * Error - SCIncomingCallController.onCall() -  sendInviteOk failed -> reconnect")
                    SCCoreFacade.instance().reconnectService()
                }
            }
        }.start()
    }

    /**
     * Rejects the current incoming call.
     *
     * @param context
     */
    private fun rejectCall(context: Context) {
        // With no stored call, reject does nothing. The catch only sees throws from
        // stopCallIndication or from starting the thread; errors inside the thread are not caught
        // here.
        val data = SCCallManager.getIncomingCallData() ?: return
        try {
            SCMediaFacade.instance().stopCallIndication(context)
            //reject call on a background thread
            Thread {
                SCMissedCallManager.clear(data.callerId)
                SCCoreFacade.instance().hangup()
            }.start()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
