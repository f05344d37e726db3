/*
 * Processes push messages that arrive as intents on a wakeful background worker. doWakefulWork
 * reads an SCPushMessage from the "FC_C2DM_MESSAGE" extra and drops anything that is not an alert
 * or system-info push. It posts each accepted message on the event bus, then routes it.
 * System-info pushes go to the push handler's onSystemMessage. Alerts go through handleAlertPush,
 * which parses a numeric message type and calls the text, call-me or incoming-call callback,
 * starting the overlay service first for incoming calls.
 */
package com.belmevia.sdk.pub.services.intentservices

import android.content.Intent
import android.os.Parcelable
import com.belmevia.lib.androidlog.Ln
import com.belmevia.lib.xml.StringExtra
import com.belmevia.sdk.lib.util.WakefulIntentService
import com.belmevia.sdk.pub.common.SCPushMessage
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.eventbus.events.SCPushEvent
import com.belmevia.sdk.pub.services.common.SCOverlayService
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import com.belmevia.sdk.thirdparty.flurry.Flurry
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType
import java.util.regex.Pattern

class PushMessageService : WakefulIntentService {

    constructor() : super(PushMessageService::class.java.getName())

    constructor(name: String) : super(name)

    companion object {

        // Push type codes are compared with message.pushType, and only ALERT and SINFO pass
        // isMessageValid.
        val PUSH_TYPE_ALERT = 0

        val PUSH_TYPE_SINFO = 1

        val PUSH_TYPE_BADGE = 2

        // These message type codes are matched against the integer parsed from messageType in
        // handleAlertPush.
        val MESSAGE_TYPE_CHAT = 0

        val MESSAGE_TYPE_CALL_ME = 1

        val MESSAGE_TYPE_INCOMING_CALL = 2

        val __creditPattern = Pattern.compile("FriendCaller Credit :\\s*(\\d+) Cent")

        // Skips two space-separated words and captures the rest, minus the last three characters,
        // since unescaped dots match any character; "a b NameXYZ" gives "Name".
        val __incomingCallPattern = Pattern.compile("[^ ]* [^ ]* (.*)...")
    }

    private fun dispatchEvent(message: SCPushMessage) {
        // Catching here keeps a failing subscriber from stopping the routing to the push handler.
        try {
            EventBus.getDefault().post(SCPushEvent(message))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun handleAlertPush(message: SCPushMessage) {

        Ln.d("fc_gcm", "GCM -- handleAlertPush()")

        // A null type returns without logging, while an empty one is logged below.
        val messageType = message.messageType ?: return

        var msgType: Int
        try {
            if (StringExtra.isNullOrEmpty(messageType)) {
                Ln.e("fc_gcm", "GCM -- message type is null or empty: %s", message.messageType)
                return
            }

            // "2" selects the incoming-call branch; "abc" throws and falls back to chat.
            msgType = Integer.parseInt(messageType)
        } catch (ex: Exception) {
            Ln.e("fc_gcm", "GCM -- malformed message type: %s", message.messageType)
            // an unparsable type is handled as a chat message
            msgType = 0
        }

        val pushHandler = C2CallSdk.instance().getPushHandler()
        // Without a handler the alert is dropped, though the event bus has already received it.
        if (pushHandler == null) {
            Ln.w("fc_gcm", "* * * Warning: GCM -- no PushHandler set in C2CallSDK")
            return
        }

        if (msgType == MESSAGE_TYPE_CHAT) {
            pushHandler.onTextMessage(this, message)
        } else if (msgType == MESSAGE_TYPE_CALL_ME) {
            pushHandler.onCallmeMessage(this, message)
        } else if (msgType == MESSAGE_TYPE_INCOMING_CALL) {

            val name = parseNameFromIncomingCallMessage(message)


            // The overlay service is started only if no instance exists, and before onIncomingCall
            // is invoked.
            if (!SCOverlayService.hasInstance()) {
                val msg = "PushMessageService.handleAlertPush() - starting lock-overlay service..."
                Ln.d("fc_gcm", msg)
                val overlayServiceIntent = Intent(C2CallSdk.context(), SCOverlayService::class.java)
                C2CallSdk.context().startService(overlayServiceIntent)
                Ln.d("fc_gcm", "PushMessageService.handleAlertPush() - starting lock-overlay service... - done")
            }

            pushHandler.onIncomingCall(this, message, name)

        } else {
            Ln.e("fc_gcm", "GCM -- Unknown message type: %s", message.messageType)
        }
    }

    private fun isMessageValid(message: SCPushMessage?): Boolean {
        return message != null && (message.pushType == PUSH_TYPE_ALERT || message.pushType == PUSH_TYPE_SINFO)

    }

    private fun parseNameFromIncomingCallMessage(message: SCPushMessage): String? {
        // Null text yields null as the name.
        val msg = message.message ?: return message.message

        val matcher = __incomingCallPattern.matcher(msg)

        if (!matcher.find()) {
            Ln.e("fc_gcm", "GCM -- IncomingCall message is malformed -> ignore! %d", matcher.groupCount())
            // Text that does not match is returned whole as the name.
            return msg
        }

        return matcher.group(1)
    }

    override fun doWakefulWork(intent: Intent) {
        try {
            Ln.d("fc_gcm", "PushMessageService.doWakefulWork() - intent: %s", intent)

            // A missing or differently typed extra makes this cast throw, which the outer catch
            // swallows.
            val message = intent.getParcelableExtra<Parcelable>("FC_C2DM_MESSAGE") as SCPushMessage
            Ln.d("fc_gcm", "GCM -- %s", message.toString())

            if (!isMessageValid(message)) {
                Ln.e("fc_gcm", "GCM -- Message is not valid -> ignore!")
                return
            }

            // The event is posted before routing, for both accepted push types.
            dispatchEvent(message)

            if (message.pushType == PUSH_TYPE_SINFO) {
                val pushHandler = C2CallSdk.instance().getPushHandler()
                pushHandler?.onSystemMessage(this, message)

            } else if (message.pushType == PUSH_TYPE_ALERT) {

                handleAlertPush(message)

            } else {
                Ln.e("fc_gcm", "GCM -- Message is invalid (no credit and no alert) -> ignore!")
            }

            // Recorded only for validated messages whose routing did not throw.
            Flurry.onEvent(FlurryEventType.PushReceived)

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

}
