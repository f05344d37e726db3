/*
 * Decides how an incoming call reaches the user. It builds an intent for the incoming-call
 * activity and stores the call data with SCCallManager. It then starts the activity directly, or
 * hands the intent to the SDK notifier when the device is locked. isScreenLocked drives that
 * choice and is open, so subclasses can change it.
 */
package com.belmevia.sdk.pub.call.incoming

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.activities.SCIncomingCallFragmentActivity
import com.belmevia.sdk.pub.common.SCIncomingCallData
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.util.SCCallManager

/**
 * This default implementation launches an Incoming Call Activity and passes the incoming call data.
 * Override this class or implement IIncomingCallHandler to create your own incoming call handling.
 */
open class SCIncomingCallHandler : IIncomingCallHandler
{
    // Returns false as soon as the screen is interactive, so only a dark screen is checked against
    // the keyguard. On API 22 and newer the device lock decides; below that, the keyguard lock
    // decides.
    open fun isScreenLocked(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (powerManager.isInteractive) {
                return false
            }
        } else {
            @Suppress("DEPRECATION")
            if (powerManager.isScreenOn) {
                return false
            }
        }
        val myKM = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            myKM.isDeviceLocked
        } else{
            @Suppress("DEPRECATION")
            myKM.isKeyguardLocked
        }
    }
    
    override fun onIncomingCall(context: Context, data: SCIncomingCallData) {
        Ln.d("sc_fcm", "onIncomingCall: ${data.callerId}")
        val sdk = C2CallSdk.instance();
        // Prefers the SDK's main activity as the launch context. The context passed in is used
        // only when no main activity is set.
        var ctx: Context? = sdk?.mainActivity
        var isMainActivity = true

        if(ctx == null) {
            Ln.d("sc_fcm", "onIncomingCall: Launch from Application Context!");
            ctx = context
            isMainActivity = false
        }

        val intent = Intent(
            ctx,
            SCIncomingCallFragmentActivity::class.java
        )
        intent.action = Intent.ACTION_VIEW;

        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context,
        // so the flag is set only for the fallback context.
        if(!isMainActivity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }

        // The call data is stored before either branch runs, so it is already set when the
        // activity starts or the notification is posted.
        SCCallManager.setIncomingCallData(data);
        if(!isScreenLocked(ctx)) {
            Ln.d("sc_fcm", "onIncomingCall: Screen is open");
            ctx.startActivity(intent)
        } else {
            Ln.d("sc_fcm", "onIncomingCall: Screen is Locked");
            C2CallSdk.notifier().onIncomingCallNotification(ctx, intent, data)
        }
    }
}
