/*
 * Receives Firebase Cloud Messaging pushes for the SDK, checks who sent them, turns them into
 * SCPushMessage objects and hands them to the push handler registered in C2CallSdk.
 * onMessageReceived converts the RemoteMessage to an Intent and passes it to onMessage. onMessage
 * compares the "from" extra with the configured project id and sends mismatches to the handler's
 * foreign-message hook. Matching pushes go to onSystemMessage if they are system-info and through
 * handleAlertPush if they are alerts, and handleAlertPush parses the numeric message type to pick
 * the chat, call-me or incoming-call callback. onNewToken passes each new token to
 * C2CallFCMRegistrar so the server learns it.
 */
package com.belmevia.sdk.thirdparty.fcm

import android.content.Context
import android.content.Intent
import android.util.Log
import com.belmevia.lib.androidlog.Ln
import com.belmevia.lib.xml.StringExtra
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.util.device.IntentUtil3
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.common.SCMessageActionType
import com.belmevia.sdk.pub.common.SCPushMessage
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.eventbus.events.SCPushEvent
import com.belmevia.sdk.pub.services.intentservices.PushMessageService
import com.belmevia.sdk.thirdparty.eventbus.EventBus
import com.belmevia.sdk.thirdparty.flurry.Flurry
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class C2CallFCMMessageReceiver : FirebaseMessagingService()
{
    private val TAG = "sc_fcm";



    init
    {
        Ln.d(TAG, "C2CallFCMMessageReceiver()");
    }

    /**
     * Parses the message type as an integer and dispatches to one push-handler callback; each
     * early exit is written to the server log except the one for a null type.
     */
    private fun handleAlertPush(message: SCPushMessage)
    {
        Ln.d(TAG, "FCM -- handleAlertPush()");

        val messageTypeString = message.messageType;
        if (messageTypeString == null)
            return;
        var messageType = 0;

        try
        {
            if (StringExtra.isNullOrEmpty(messageTypeString))
            {
                C2CallSdk.instance().writeServerLog("FCM -- message type is null or empty: %s", message.messageType);
                return;
            }
            messageType = Integer.parseInt(messageTypeString);
        }
        catch (e: Exception)
        {
            C2CallSdk.instance().writeServerLog("FCM -- malformed message type: %s", message.messageType);
            // A type that is not an integer is logged and then dispatched as 0, so it still runs
            // through the comparisons below instead of stopping here.
            messageType = 0;
        }

        // Without a handler nothing can be delivered, so the push is dropped after the warning.
        val pushHandler = C2CallSdk.instance().getPushHandler();
        if (pushHandler == null)
        {
            C2CallSdk.instance().writeServerLog("* * * Warning: FCM -- no PushHandler set in C2CallSDK");
            return;
        }

        if (messageType == PushMessageService.MESSAGE_TYPE_CHAT)
            pushHandler.onTextMessage(this, message);
        else if (messageType == PushMessageService.MESSAGE_TYPE_CALL_ME)
        {
            // Only call-me messages with an action other than starting a call go to the call-me handler
            val actionType = message.actionType;
            // A null action type also lands in the text-message branch.
            if(actionType != null && actionType != SCMessageActionType.BCStartCall)
                pushHandler.onCallmeMessage(this, message);
            else
                pushHandler.onTextMessage(this, message);
        }
        else if (messageType == PushMessageService.MESSAGE_TYPE_INCOMING_CALL)
            pushHandler.onIncomingCall(this, message, this.parseNameFromIncomingCallMessage(message));
        else
            C2CallSdk.instance().writeServerLog("FCM -- Unknown message type: %s", message.messageType);
    }

    /**
     * True only for a non-null message whose push type is alert or system-info, the two types
     * onMessage acts on.
     */
    private fun isMessageValid(message: SCPushMessage?): Boolean
    {
        if (message != null)
            if (message.pushType == PushMessageService.PUSH_TYPE_ALERT || (message.pushType == PushMessageService.PUSH_TYPE_SINFO))
                return true;

        return false;
    }

    /**
     * Returns the first capture group of the incoming-call pattern; when the text does not match,
     * the mismatch is logged and the whole text is returned as the name.
     */
    private fun parseNameFromIncomingCallMessage(message: SCPushMessage): String?
    {
        val messageText = message.message;
        if (messageText == null)
            return message.message;

        val matcher = PushMessageService.__incomingCallPattern.matcher(messageText);
        if (!matcher.find())
        {
            C2CallSdk.instance().writeServerLog("FCM -- IncomingCall message is malformed -> ignore! %d", matcher.groupCount());
            return messageText;
        }

        return matcher.group(1);
    }

    /**
     * Joins the app's package name and FCMConstants.DEFAULT_INTENT_SERVICE_CLASS_NAME without
     * adding a separator.
     */
    internal fun getDefaultIntentServiceClassName(context: Context): String
    {
        var className = context.getPackageName() + FCMConstants.DEFAULT_INTENT_SERVICE_CLASS_NAME;
        Log.v(TAG, "getDefaultIntentServiceClassName: " + className);
        return className;
    }

    protected fun getFCMIntentServiceClassName(context: Context): String {
        return getDefaultIntentServiceClassName(context);
    }

    /**
     * Runs the whole receive path for one push converted to an Intent; the sender check comes
     * first because pushes from other senders also arrive here.
     */
    protected fun onMessage(context: Context, intent: Intent)
    {
        C2CallSdk.instance().writeServerLog("Received message - ----- Intent -----\n%s\n---------", IntentUtil3.bundleToString(intent.getExtras()));

        // An empty project id means no push can match, so every message is dropped here without
        // reaching any handler.
        var projectId = context.getString(R.string.sc_google_api_project_id);
        if (StringUtil2.isEmpty(projectId))
        {
            C2CallSdk.instance().writeServerLog("* * * Warning: C2CallFCMMessageReceiver.onMessage() - No R.String.sc_google_api_project_id specified for project -> This message is not for us.")
            return;
        }
        else if (!projectId.equals(intent.getStringExtra("from")))
        {
            C2CallSdk.instance().writeServerLog(
                    "* * * Warning: C2CallFCMMessageReceiver.onMessage() - Sender ID mismatch (%s / %s) -> this message is not for us",
                    intent.getStringExtra("from"), projectId);

            // Custom push arrived
            if (C2CallSdk.instance().getPushHandler() != null)
            {
                // Exceptions from the app's foreign-message handler are logged so they do not
                // escape the receiver.
                try { C2CallSdk.instance().getPushHandler().onForeignMessage(context, intent); }
                catch (e: Exception) { C2CallSdk.instance().writeServerLog("C2CallFCMMessageReceiver - Exception: " + e); }
            }

            return;
        }

        C2CallSdk.instance().writeServerLog("C2CallFCMMessageReceiver.onMessage() - Matching Sender ID (%s / %s) -> this message is for us",
                intent.getStringExtra("from"), projectId);

            try
            {
                // The catch below also covers parsing, so a malformed Intent is logged and skips
                // the analytics event and the event-bus post.
                val message = SCPushMessage.createMessage(intent, SCEventSource.FCM);

                if (message.pushType == PushMessageService.PUSH_TYPE_SINFO)
                {
                    val pushHandler = C2CallSdk.instance().getPushHandler();
                    if (pushHandler != null)
                        pushHandler.onSystemMessage(this, message);
                }
                else if (message.pushType == PushMessageService.PUSH_TYPE_ALERT)
                    this.handleAlertPush(message);
                else
                    C2CallSdk.instance().writeServerLog("FCM -- Message is invalid (no credit and no alert) -> ignore!");

                // The analytics event and event-bus post run for every parsed message, including
                // those of an unknown push type that were only logged above.
                Flurry.onEvent(FlurryEventType.PushReceived);

                EventBus.getDefault().post(SCPushEvent(message));
            } catch (e: Exception) {
                C2CallSdk.instance().writeServerLog("C2CallFCMMessageReceiver - Exception: " + e);
                e.printStackTrace();
            }
    }

    override fun onMessageReceived(message: RemoteMessage)
    {
        super.onMessageReceived(message)
        C2CallSdk.instance().writeServerLog("C2CallFCMMessageReceiver.onMessageReceived: " + message.getMessageId());

        val intent = message.toIntent();
        val context = C2CallSdk.context();

        onMessage(context, intent);
    }

    override fun onNewToken(token: String)
    {
        super.onNewToken(token)
        val context = C2CallSdk.context();

        // The new token goes to the synchronous single-token overload, which also records the
        // outcome in preferences.
        C2CallFCMRegistrar.register(context, token);
    }
}
