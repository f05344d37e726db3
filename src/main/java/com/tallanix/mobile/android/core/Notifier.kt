/*
 * Customizes the SDK notifier so that chat messages, missed calls and incoming calls produce this
 * app's notifications and lead into this app's screens. Taps on message and missed-call
 * notifications open StartActivity with the notification attached as a Parcelable extra. Incoming
 * calls get a full-screen intent plus accept and reject actions that broadcast to
 * IncomingCallReceiver. A sender shown as a phone number is swapped for a contact name through
 * getFriendName, which asks the SDK contact resolver. Channels are created on first use, guarded
 * by the inherited hasCallChannel and hasMessageChannel flags.
 */
package com.tallanix.mobile.android.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Parcelable
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.pub.common.SCIncomingCallData
import com.belmevia.sdk.pub.common.SCRichMessageType
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.core.SCNewMessageCache
import com.belmevia.sdk.pub.notifictaions.NotificationType
import com.belmevia.sdk.pub.notifictaions.SCBaseNotification
import com.belmevia.sdk.pub.notifictaions.SCMessageNotification
import com.belmevia.sdk.pub.notifictaions.SCMissedCallNotification
import com.belmevia.sdk.pub.notifictaions.SCNotifier
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager
import com.belmevia.sdk.pub.storage.SCImageLoader
import com.tallanix.mobile.android.R
import com.tallanix.mobile.android.activities.Chat20Activity
import com.tallanix.mobile.android.activities.StartActivity
import com.tallanix.mobile.android.data.numbermanagment.NumberManager
import com.tallanix.mobile.android.thirdparty.AppIconBadger
import com.tallanix.mobile.android.util.Str
import java.lang.ref.WeakReference
import java.sql.SQLException
import java.util.HashSet

class Notifier : SCNotifier() {

    init {
        // Each new Notifier replaces the shared weak reference, so the companion always points at
        // the most recently constructed instance without keeping it alive.
        instance = WeakReference(this)
    }

    /**
     * Public entry point to the inherited getNotificationId, so code outside the notifier
     * hierarchy can turn a call id string into the integer id used to post or cancel its
     * notification.
     */
    fun notificationId(callId: String): Int {
        return getNotificationId(callId);
    }

    override fun onCreateMessageIntent(context: Context, n: SCMessageNotification): PendingIntent? {
        Ln.d("c2app", "Notifier.onCreateMessageIntent() - message id: %s", n.getUid())
        // The request code is the current time in milliseconds cut to 32 bits. Messages built in
        // different milliseconds get different PendingIntents. Without this, FLAG_UPDATE_CURRENT
        // would overwrite the extras of an earlier message's intent, and older notifications would
        // open the newest message.
        val i = System.currentTimeMillis().toInt()
        val intent = Intent(context, StartActivity::class.java)
        // The notification travels as a Parcelable extra. StartActivity has to read it back with
        // this exact key, and the cast fails with ClassCastException if the object is not
        // Parcelable.
        intent.putExtra("com.tallanix.mobile.android.nofification", n as Parcelable)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pi: PendingIntent? = PendingIntent.getActivity(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        return pi
    }

    override fun onCreateMissedCallIntent(context: Context, n: SCMissedCallNotification): PendingIntent? {
        Ln.d("c2app", "Notifier.onCreateMissedCallIntent() - message id: %s", n.getUid())
        // The missed-call count is set to exactly 1, not incremented, each time this intent is
        // built, and the launcher badge is refreshed from it. Building the intent therefore also
        // updates the badge.
        SCNewMessageCache.instance().setMissedCallCount(1)
        AppIconBadger.instance().showBadge(context);

        val i = System.currentTimeMillis().toInt()
        val intent = Intent(context, StartActivity::class.java)
        intent.putExtra("com.tallanix.mobile.android.nofification", n as Parcelable)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pi: PendingIntent? = PendingIntent.getActivity(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        return pi
    }


    override fun getTitle(context: Context, scBaseNotification: SCBaseNotification): String {
        return super.getTitle(context, scBaseNotification)
    }

    /**
     * Builds a message notification with the platform builder instead of delegating to the base
     * class. Sound, extra flags and the LED are applied to the finished Notification object after
     * build, because they change its fields directly.
     */
    protected fun onCreateMessageNotificationXX(context: Context, n: SCMessageNotification): Notification? {
        Ln.d("fc_tmp", "SCNotifier.onCreateMessageNotification() - notification: %s", n)
        if (!hasCallChannel) {
            createNotificationChannel(context)
        }
        val senderName = getMessageSender(context, n)
        val intent = onCreateMessageIntent(context, n)
        // On Android O and later, importance comes from the channel, so that branch sets a channel
        // id. Older releases set PRIORITY_HIGH on the builder instead.
        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(context)
                    .setContentTitle(getTitle(context, n))
                    .setContentText(getMessageText(context, senderName, n))
                    .setTicker(getMessageTicker(context, senderName, n))
                    .setSmallIcon(getNotifcationIcon(NotificationType.Message))
                    .setWhen(System.currentTimeMillis())
                    .setChannelId("xxx")
                    .setContentIntent(intent).notification
        } else Notification.Builder(context)
                .setContentTitle(getTitle(context, n))
                .setContentText(getMessageText(context, senderName, n))
                .setTicker(getMessageTicker(context, senderName, n))
                .setSmallIcon(getNotifcationIcon(NotificationType.Message))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intent)
                .setPriority(Notification.PRIORITY_HIGH).notification
        setSound(context, notification)
        // Bitwise OR adds the message flags while keeping any flags the builder already set.
        notification.flags = notification.flags or messageNotificationFlags
        setMessageNotificationLed(notification)
        return notification
    }

    override fun onMessageNotification(context: Context, n: SCMessageNotification) {
        // When the chat with this sender is open on screen, the message is dropped without a
        // notification or a badge update. Otherwise the badge is shown first and then the base
        // class posts the notification.
        val active: Boolean = Chat20Activity.isActiveChat(n.uid, 0);
        Ln.d("c2app", "Notifier.onMessageNotification() - isActiveChat: %b, text: %s", active, n.rawMessage)
        if (!active) {
            AppIconBadger.instance().showBadge(context);
            super.onMessageNotification(context, n)
        }
    }

    override fun getMessageText(context: Context, sender: String?, scMessageNotification: SCMessageNotification): String {

        // Produces "sender: body". A sender that looks like a phone number is replaced by a
        // resolved contact name, but only when getFriendName returns non-null.
        var senderName = if (sender == null) "" else sender
        if (Str.isPhonenumber(senderName)) {
            val name = getFriendName(scMessageNotification.uid)
            if (name != null) {
                senderName = name
            }
        }

        // Trimming removes spaces and control characters before the check, so a colon is never
        // doubled. Example: "Team:" stays "Team:" and yields "Team:hi" with no space, while "Team"
        // becomes "Team: " and yields "Team: hi".
        if (!senderName.trim { it <= ' ' }.endsWith(":")) {
            senderName += ": "
        }

        var text = ""
        val message = scMessageNotification.displayMessage
        // The type is detected from the trimmed display message. A null result means ordinary
        // text, and any non-null type leads to a localized placeholder in place of the body.
        val richMessageType = SCRichMessagingManager.instance().getRichMessageType(message.trim { it <= ' ' })
        Ln.d("c2app", "Notifier.onMessageText() - type: %s", richMessageType)
        if (richMessageType == null) {
            var rawMessage = scMessageNotification.rawMessage
            if (!TextUtils.isEmpty(rawMessage)) {
                val userId = scMessageNotification.uid
                // The raw message can carry the sender's uid followed by a colon. Every occurrence
                // is removed, so with uid "u1" the raw text "u1:hello" becomes "hello" and is not
                // shown as "Name: u1:hello".
                if (rawMessage.contains("$userId:")) {
                    rawMessage = rawMessage.replace("$userId:", "")
                }
            }
            // An empty raw message leaves only the sender prefix, for example "Name: ".
            text = senderName + rawMessage
        } else {
            // Rich types not listed below, such as any type added to the enum later, leave text as
            // an empty string, so the notification has no body.
            when (richMessageType) {
                SCRichMessageType.Image -> text = senderName + context.getString(R.string.sc_notification_richmessage_image)
                SCRichMessageType.Video -> text = senderName + context.getString(R.string.sc_notification_richmessage_video)
                SCRichMessageType.Audio -> text = senderName + context.getString(R.string.sc_notification_richmessage_audio)
                SCRichMessageType.Location -> text = senderName + context.getString(R.string.sc_notification_richmessage_location)
                SCRichMessageType.VCard -> text = senderName + context.getString(R.string.sc_notification_richmessage_vcard)
                SCRichMessageType.Friend -> text = senderName + context.getString(R.string.sc_notification_richmessage_friend)
                SCRichMessageType.File -> text = senderName + context.getString(R.string.sc_notification_richmessage_file)
                else -> {}
            }
        }

        return text
    }

    override fun onMissedCallNotification(context: Context, scMissedCallNotification: SCMissedCallNotification) {
        // always use the message channel
        if (!hasMessageChannel) {
            // The missed-call notification is posted on MSG_CHANNEL_ID, so that channel has to
            // exist first on API 26 and later.
            createNotificationChannel(context)
        }
        val intent = onCreateMissedCallIntent(context, scMissedCallNotification)
        // The ticker is always formatted with a count of 1, whatever the number of missed calls.
        val ticker = context.resources.getString(R.string.sc_notification_missed_call, 1)
        var content = scMissedCallNotification.displayName
        // For a phone-number uid, a non-null friend lookup result replaces the display name.
        if (Str.isPhonenumber(scMissedCallNotification.uid)) {
            val name = getFriendName(scMissedCallNotification.uid)
            if (name != null) {
                content = name
            }
        }
        val notification: Notification
        // The two builders differ only in PRIORITY_HIGH, which is set just below Android O, where
        // channel importance does not apply. Auto-cancel removes the entry once it is tapped.
        notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(context, MSG_CHANNEL_ID)
                    .setTicker(ticker)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intent)
                    .setContentTitle(getTitle(context, scMissedCallNotification))
                    .setSmallIcon(getNotifcationIcon(NotificationType.MissedCall))
                    .setContentText("$content: $ticker")
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .build()
        } else {
            NotificationCompat.Builder(context, MSG_CHANNEL_ID)
                    .setTicker(ticker)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(intent)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentTitle(getTitle(context, scMissedCallNotification))
                    .setSmallIcon(getNotifcationIcon(NotificationType.MissedCall))
                    .setContentText("$content: $ticker")
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .build()
        }
        notification.flags = notification.flags or messageNotificationFlags
        setMessageNotificationLed(notification)
        // The id key comes from the notification type, not from the individual call. Every missed
        // call therefore passes the same key to getNotificationId.
        val msgId = scMissedCallNotification.type.notificationId
        val id = getNotificationId(msgId)
        submitNotification(context, id, notification)
    }

    /**
     * Returns the resolver's display name for a user id. If the resolver answers "Unknown" and the
     * id starts with "+", the number itself is returned. A non-plus id keeps "Unknown", and an
     * SQLException from the lookup gives null, which tells callers to keep their own name.
     */
    private fun getFriendName(userId: String?): String? {
        var name: String?
        try {
            name = C2CallSdk.contactResolver().getDisplayNameByUserid(userId, true)

            if ("Unknown" == name) {
                if (userId?.startsWith("+")!!) {
                    name = userId
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
            name = null
        }

        return name
    }


    /**
     * Rebuilds the incoming-call channel with high importance, public lock-screen visibility and
     * no channel sound. Any existing channel with the same id is deleted first, because an
     * existing channel's settings cannot be changed by re-creating it.
     */
    override fun createCallNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.channel_call_notifications)
            val description = context.getString(R.string.channel_call_description)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CALL_CHANNEL_ID, name, importance)
            channel.description = description
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC;
            channel.setSound(null,null)
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager =  NotificationManagerCompat.from(context)

            if (notificationManager.getNotificationChannel(CALL_CHANNEL_ID) != null) {
                notificationManager.deleteNotificationChannel(CALL_CHANNEL_ID)
            }
            notificationManager.createNotificationChannel(channel)
        }
        // The flag is set on every API level, so releases before O also skip this method after its
        // first call.
        hasCallChannel = true
    }

    override fun onCreateIncomingCallNotification(context: Context, incomingCallActivityIntent: Intent, incomingCallData: SCIncomingCallData): Notification {
        if (!hasCallChannel) {
            createCallNotificationChannel(context)
        }
        // The caller name falls back to the raw caller id when the resolver reports "Unknown".
        var name = C2CallSdk.contactResolver().getDisplayNameByUserid(incomingCallData.callerId, true)
        if ("Unknown" == name) {
            name = incomingCallData.callerId
        }

        // The line that was called is named from the cached number entry, then from the raw "to"
        // value, then from "--" when both are null.
        val to = NumberManager.instance().getCached(incomingCallData.to)
        var toName: String? = to?.name

        if (toName == null) {
            toName = incomingCallData.to
        }
        if (toName == null) {
            toName = "--"
        }

        var title = "Call on " + toName + " from"
        if (incomingCallData.isVideoCall) {
            title = "VideoCall on " + toName + " from"
        }
        val sipCallId = incomingCallData.sipCallId
        getNotificationId(sipCallId)

        val rinHangupIntent = Intent(context, IncomingCallReceiver::class.java)
        rinHangupIntent.action = "com.belmevia.incoming.call.RING"
        // Building this notification also starts ringing, because the RING broadcast is sent
        // immediately and is not attached to any action.
        context.sendBroadcast(rinHangupIntent)

        val takeAudioCall = Intent(context, IncomingCallReceiver::class.java)
        takeAudioCall.action = "com.belmevia.incoming.call.AUDIO_CALL"
        // All three receiver PendingIntents share request code 0 and flags 0. They remain distinct
        // because their Intent actions differ, and the action takes part in PendingIntent
        // matching.
        val takeAudioCallPIntent = PendingIntent.getBroadcast(context, 0, takeAudioCall, 0);

        val takeVideoCall = Intent(context, IncomingCallReceiver::class.java)
        takeVideoCall.action = "com.belmevia.incoming.call.VIDEO_CALL"
        val takeVideCallPIntent = PendingIntent.getBroadcast(context, 0, takeVideoCall, 0);


        val rejectCall = Intent(context, IncomingCallReceiver::class.java)
        rejectCall.action = "com.belmevia.incoming.call.REJECT_CALL"
        val rejectCallPIntent = PendingIntent.getBroadcast(context, 0, rejectCall, 0);

        // Request code 100 with FLAG_UPDATE_CURRENT means each new incoming call replaces the
        // extras in the same full-screen PendingIntent.
        val inCallActivityPIntent : PendingIntent? = PendingIntent.getActivity(context, 100, incomingCallActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Only the bitmap returned synchronously is used, and the listener callbacks do nothing.
        // If the image is not available at this moment, the notification has no large icon, and a
        // later download does not update it.
        var buitmap : Bitmap? = SCImageLoader.getInstance().getProfileImageforUserid(incomingCallData.callerId, object : SCImageLoader.SCImageLoaderListener {
            override fun imageDownloadProgress(imageKey: String?, progressInPercent: Int) {
            }

            override fun imageDownloadFailed(imageKey: String?, errorCode: Int, message: String?) {
            }

            override fun imageDownloadSuccess(imageKey: String?, bitmap: Bitmap?) {
            }
        }, true)

        // There are four branches by API level. O_MR1 and O use the call channel with the same
        // content. Lollipop through N has no channel and uses PRIORITY_HIGH with category and
        // visibility. Releases below Lollipop set neither category nor visibility.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

            var notification = NotificationCompat.Builder(context, CALL_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(name)
                    .setSmallIcon(getNotifcationIcon(NotificationType.IncomingCall))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setFullScreenIntent(inCallActivityPIntent, true)
            if (buitmap != null) {
                notification.setLargeIcon(buitmap)
            }

            // For a video call, tapping the body accepts with video and an extra take-video action
            // is added. An audio call's body tap accepts audio.
            if (incomingCallData.isVideoCall) {
                notification.setContentIntent(takeVideCallPIntent)
                notification.addAction(R.drawable.ic_video_24dp_stroke_green, context.getString(R.string.sc_callin_btn_take_video), takeVideCallPIntent)
            } else {
                notification.setContentIntent(takeAudioCallPIntent)
            }
            // The audio accept and reject actions are added in every case, so a video call shows
            // three actions and an audio call shows two.
            notification.addAction(R.drawable.ic_call_stroke_green_24, context.getString(R.string.sc_callin_btn_take), takeAudioCallPIntent)
                        .addAction(R.drawable.ic_call_hangup_stroke_white_24dp, context.getString(R.string.sc_callin_btn_reject), rejectCallPIntent)

            notification.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var notification = NotificationCompat.Builder(context, CALL_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(name)
                    .setSmallIcon(getNotifcationIcon(NotificationType.IncomingCall))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .setFullScreenIntent(inCallActivityPIntent, true)

            if (buitmap != null) {
                notification.setLargeIcon(buitmap)
            }

            if (incomingCallData.isVideoCall) {
                notification.setContentIntent(takeVideCallPIntent)
                notification.addAction(R.drawable.ic_video_24dp_stroke_green, context.getString(R.string.sc_callin_btn_take_video), takeVideCallPIntent)
            } else {
                notification.setContentIntent(takeAudioCallPIntent)
            }
            notification.addAction(R.drawable.ic_call_stroke_green_24, context.getString(R.string.sc_callin_btn_take), takeAudioCallPIntent)
                        .addAction(R.drawable.ic_call_hangup_stroke_white_24dp, context.getString(R.string.sc_callin_btn_reject), rejectCallPIntent)

            notification.build();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below O there is no channel, so the builder is created without a channel id and
            // urgency comes from PRIORITY_HIGH.
            var notification = NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(name)
                    .setSmallIcon(getNotifcationIcon(NotificationType.IncomingCall))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .setFullScreenIntent(inCallActivityPIntent, true)

            if (buitmap != null) {
                notification.setLargeIcon(buitmap)
            }
            if (incomingCallData.isVideoCall) {
                notification.setContentIntent(takeVideCallPIntent)
                notification.addAction(R.drawable.ic_video_24dp_stroke_green, context.getString(R.string.sc_callin_btn_take_video), takeVideCallPIntent)
            } else {
                notification.setContentIntent(takeAudioCallPIntent)
            }
            notification.addAction(R.drawable.ic_call_stroke_green_24, context.getString(R.string.sc_callin_btn_take), takeAudioCallPIntent)
                    .addAction(R.drawable.ic_call_hangup_stroke_white_24dp, context.getString(R.string.sc_callin_btn_reject), rejectCallPIntent)


            notification.build();
        } else {
            // This branch sets no category or lock-screen visibility. Otherwise it uses the same
            // intents and actions as the newer branches.
            var notification = NotificationCompat.Builder(context)
                    .setContentTitle(title)
                    .setContentText(name)
                    .setSmallIcon(getNotifcationIcon(NotificationType.IncomingCall))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setFullScreenIntent(inCallActivityPIntent, true)
                    .setAutoCancel(true)

            if (incomingCallData.isVideoCall) {
                notification.setContentIntent(takeVideCallPIntent)
                notification.addAction(R.drawable.ic_video_24dp_stroke_green, context.getString(R.string.sc_callin_btn_take_video), takeVideCallPIntent)
            } else {
                notification.setContentIntent(takeAudioCallPIntent)
            }
            if (buitmap != null) {
                notification.setLargeIcon(buitmap)
            }
            notification.addAction(R.drawable.ic_call_stroke_green_24, context.getString(R.string.sc_callin_btn_take), takeAudioCallPIntent)
                        .addAction(R.drawable.ic_call_hangup_stroke_white_24dp, context.getString(R.string.sc_callin_btn_reject), rejectCallPIntent)

            notification.build();
        }
    }

    /**
     * Every notification type, whether message, missed call or incoming call, uses the same small
     * icon.
     */
    override fun getNotifcationIcon(notificationType: NotificationType): Int {
        return R.drawable.ic_stat_tallanix_ico
    }

    companion object {
        /**
         * Set by each constructor call. It stays null until a Notifier exists, and get() can
         * return null once the instance has been garbage collected.
         */
        var instance : WeakReference<Notifier>? = null
        protected var NOTIFICATION_ID = 0
        protected val mutex: String? = "Notifier-Mutex"

        protected var playedSoundMap: HashSet<String> = HashSet()

        /**
         * Works through the notifier registered with C2CallSdk, not through a particular instance.
         * It maps the message to its notification key and then to the integer id, so callers can
         * look up or cancel a message notification from static code.
         */
        @JvmStatic
        fun getNotificationId(ctx: Context, n: SCMessageNotification): Int {
            val mid = C2CallSdk.notifier().getMessageNotificationId(n)
            return C2CallSdk.notifier().getNotificationId(mid)
        }
    }
}
