/*
 * Decides how an incoming call reaches the user. It picks a launch context, builds a view intent
 * for IncomingCallActivity and stores the call data in SCCallManager so later code can read it
 * back. Then, depending on isScreenLocked, it either starts the activity or hands the intent and
 * data to the SDK notifier.
 */
package com.tallanix.mobile.android.core

import android.content.Context
import android.content.Intent

import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.call.incoming.SCIncomingCallHandler
import com.belmevia.sdk.pub.common.SCIncomingCallData
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.util.SCCallManager
import com.tallanix.mobile.android.activities.IncomingCallActivity

class IncomingCallHandler : SCIncomingCallHandler() {

    //-----------------------------------------------------------------------------
    // Overrides
    //-----------------------------------------------------------------------------
    override fun onIncomingCall(context: Context, data: SCIncomingCallData) {
        var launchContext: Context = context
        var hasActivity = false
        val c2callsdk = C2CallSdk.instance()
        // prefer the current activity over the given context
        val activity: Context? = c2callsdk?.mainActivity
        if (null != activity) {
            // hasActivity remembers which context won, because only a non-activity context needs
            // the new-task flag below.
            hasActivity = true
            launchContext = activity
        } else {
            Ln.d("sc_fcm", "onIncomingCall: Launch from Application Context!")
        }

        //start activity, with CallIncoming action
        val intent = Intent(launchContext, IncomingCallActivity::class.java)

        intent.action = Intent.ACTION_VIEW
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK; when
        // an activity is used, the new screen stays in that activity's task.
        if (!hasActivity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Stored before either branch so the screen or the notification actions, which
        // IncomingCallReceiver handles by reading SCCallManager, see the same call.
        SCCallManager.setIncomingCallData(data)

        //Show a notification instead of the activity if screen is locked
        if (!isScreenLocked(launchContext)) {
            Ln.d("sc_fcm", "onIncomingCall: Screen is open")
            launchContext.startActivity(intent)

        } else {
            Ln.d("sc_fcm", "onIncomingCall: Screen is Locked")
            C2CallSdk.notifier().onIncomingCallNotification(launchContext, intent, data)
        }
    }

    /**
     * Returns true for any context, so onIncomingCall always takes the notifier branch and never
     * calls startActivity itself.
     */
    override fun isScreenLocked(context: Context): Boolean {
        return true
    }
}
