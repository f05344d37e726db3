/*
 * Builds and posts Android notifications for chat messages, missed calls and incoming calls, and
 * lets callers block notification types or cancel posted ones. Each path first ensures its channel
 * exists, builds a Notification with a builder that depends on the API level, then posts it under
 * an int id taken from _notificationIdMap. That map turns a string key (a message user id, a
 * missed-call type id or a SIP call id) into a stable int, so a new notification for the same key
 * replaces the old one. Message notifications are first checked against recentMessageCache to drop
 * SIP duplicates. Subclasses customise output through the open create, intent, sound and LED
 * hooks.
 */
package com.belmevia.sdk.pub.notifictaions

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.Builder
import androidx.core.app.NotificationCompat.PRIORITY_HIGH
import androidx.core.app.NotificationManagerCompat
import com.belmevia.lib.androidlog.Ln
import com.belmevia.sdk.R
import com.belmevia.sdk.lib.common.IdGenerator
import com.belmevia.sdk.lib.util.device.PreferenceUtil
import com.belmevia.sdk.lib.util.device.ResourceUtils
import com.belmevia.sdk.lib.util.device.StringUtil2
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource
import com.belmevia.sdk.pub.common.SCIncomingCallData
import com.belmevia.sdk.pub.common.SCRichMessageType
import com.belmevia.sdk.pub.core.C2CallSdk
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager
import com.belmevia.sdk.pub.storage.Cache
import java.util.EnumSet

/**
 * Class that handles notifications for missed calls, incoming calls and messages.
 *
 *
 * By default it displays missed calls, incoming calls and messages as notification in the
 * notification center.
 *
 *
 * Blocking notifications is possibile by calling notifier.blockNotications(Object key, EnumSet<NotificationType> types).
 *
 */
open class SCNotifier : INotifier {
    /**
     * Message and missed-call notifications both go to this channel on API 26 and up.
     */
    val MSG_CHANNEL_ID = "1000"
    /**
     * Incoming-call notifications use this channel, which is created without a sound.
     */
    val CALL_CHANNEL_ID = "1001"
    /**
     * Set by createNotificationChannel even below API 26, so the builders create each channel at
     * most once per instance unless a subclass resets the flag.
     */
    protected var hasMessageChannel = false
    protected var hasCallChannel = false
    private var _lastMessageNotification: Long = 0
    /**
     * Maps a string key to the int id handed to NotificationManagerCompat. Entries are added in
     * getNotificationId and never removed, so a key keeps its id for this instance's lifetime.
     */
    private val _notificationIdMap = HashMap<String, Int>()

    protected val TAG: String = "sc_fcm"

    /**
     * Keyed by message id and constructed with 20, so onMessageNotification can recognise a
     * message recently delivered over SIP.
     */
    protected val recentMessageCache = Cache<String, SCMessageNotification>(20)
    /**
     * Each blocking key owns one set of blocked types; a later blockNotications call with the same
     * key replaces that key's set rather than merging into it.
     */
    private val _blockMap = HashMap<Any, EnumSet<NotificationType>>()

    /**
     * Returned unchanged by getNotificationFactory, so every caller shares this one factory.
     */
    private val _notificationFactory = SCNotificationFactory()
    /**
     * Default implementation for creating the id of a message notification:
     * the user id of the notification.
     */
    override fun getMessageNotificationId(notification: SCMessageNotification): String {
        // With the user id as key, a newer message from the same user gets the same int id and
        // replaces that user's previous notification instead of adding a new one.
        return notification.uid
    }

    protected open fun createNotificationChannel(context: Context) {
        // Channels exist only from API 26; older versions skip this block and rely on the builder
        // priority instead.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.channel_message_notifications);
            val description = context.getString(R.string.channel_message_description);
            val mgr = NotificationManagerCompat.from(context);
            val channel = NotificationChannel(MSG_CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);
            // createNotificationChannel on an existing id cannot change its importance or sound,
            // so the old channel is deleted first and the new settings are applied in full. User
            // changes to the channel are lost as a result.
            val existingChannel = mgr.getNotificationChannel(MSG_CHANNEL_ID)
            if(existingChannel != null) {
                mgr.deleteNotificationChannel(MSG_CHANNEL_ID);
            }
            mgr.createNotificationChannel(channel);
        }
        // Set outside the version check, so on older APIs the flag still stops repeated calls from
        // the builders.
        hasMessageChannel = true;
    }

    protected open fun createCallNotificationChannel(context: Context) {
        if (SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.channel_call_notifications);
            val description = context.getString(R.string.channel_call_description);
            val importance = NotificationManager.IMPORTANCE_HIGH;
            val mChannel = NotificationChannel(CALL_CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // Passing null clears the channel sound, so call alerts on this channel play no
            // notification tone.
            mChannel.setSound(null, null);
            val mgr = NotificationManagerCompat.from(context);
            // Deleted and recreated for the same reason as the message channel, so the null sound
            // and public visibility always take effect.
            val existingChannel = mgr.getNotificationChannel(CALL_CHANNEL_ID)
            if(existingChannel != null) {
                mgr.deleteNotificationChannel(CALL_CHANNEL_ID);
            }
            mgr.createNotificationChannel(mChannel);
        }
        hasCallChannel = true;
    }
    /**
     * Block notifications of the specified type.
     *
     *
     * Implementation keeps track of the blocked types identified by the specified key.
     * isBlocked checks if any of these type has been blocked.
     *
     */
    @Synchronized
    override fun blockNotications(key: Any, types: EnumSet<NotificationType>) {
        // Safe against concurrent isBlocked and unblockNotifications calls because all three
        // synchronize on this instance.
        _blockMap[key] = types
    }

    override fun cancelNotification(context: Context, notificationIdKey: String): Boolean {
        // Only keys that earlier went through getNotificationId can be cancelled. An unknown key
        // returns false without touching the notification manager.
        val id: Int = _notificationIdMap.get(notificationIdKey)?: return false
        var mgr: NotificationManagerCompat = getNotificationManager(context);
        mgr.cancel(id);

        return true
    }

    fun channelInit( context: Context) {
        // Calling this early sets both channel flags, so the later notification builders skip
        // channel creation.
        createNotificationChannel(context)
        createCallNotificationChannel(context)
    }

    override fun clearNotifications(context: Context) {
        getNotificationManager(context).cancelAll()
    }
    /**
     * [onCreateMessageNotification] is used to buidld a specific notification for th eincoming message.
     *
     *
     * By overriding this:
     *
     * You can add a specific intent to open your app, with branded view and personalized content.
     * Note: SCBaseNotification.getType() can be used to define if the incomming message is a missed call,
     * sms or a new event. Take care and verify the type, to avoid to have missed calls with sms view.
     *
     * - Or to customize the style and behavior of the default notification builded and provided by the SDK.
     *
     * @param context
     * @param n
     */
    protected open fun onCreateMessageNotification(context: Context, n: SCMessageNotification): Notification {

        Ln.d(TAG, "SCNotifier.onCreateMessageNotification() - notification: %s", n);

        val sender = getMessageSender(context, n)
        // Creates the channel lazily when channelInit was never called.
        if (hasMessageChannel == false) {
            createNotificationChannel(context)
        }
        // The default onCreateMessageIntent returns null, so unless a subclass overrides it,
        // tapping the notification opens nothing.
        val mPendingIntent = onCreateMessageIntent(context, n)
        var mNotification: Notification? = null
        // From API 26 the channel importance sets the urgency; below it, the builder's
        // PRIORITY_HIGH is used instead.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            mNotification = Builder(context, MSG_CHANNEL_ID)
                    .setContentTitle(getTitle(context, n))
                    .setContentText(getMessageText(context, sender, n))
                    .setTicker(getMessageTicker(context, sender, n))
                    .setSmallIcon(getNotifcationIcon(NotificationType.Message))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(mPendingIntent)
                    .build()
        } else {
            var mBuilder = Builder(context)
                    .setContentTitle(getTitle(context, n))
                    .setContentText(getMessageText(context, sender, n))
                    .setTicker(getMessageTicker(context, sender, n))
                    .setSmallIcon(getNotifcationIcon(NotificationType.Message))
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(mPendingIntent)
                    .setPriority(PRIORITY_HIGH)

            mNotification = mBuilder.build()
        }

        // Sound, flags and LED are applied to the built Notification object, after the builder is
        // done with it.
        setSound(context, mNotification)
        if (mNotification != null) {
            // ORed in so that flags set by the builder are kept.
            mNotification.flags = mNotification.flags or messageNotificationFlags
        }
        setMessageNotificationLed(mNotification)




        return mNotification
    }

    protected val messageNotificationFlags: Int
        get() = Notification.FLAG_SHOW_LIGHTS or Notification.FLAG_AUTO_CANCEL

    protected open fun setMessageNotificationLed(notification: Notification) {
        // Fixed ARGB colour with the LED on for 300 ms and off for 1000 ms; both message and
        // missed-call notifications use it.
        notification.ledARGB = -0xff0100
        notification.ledOnMS = 300
        notification.ledOffMS = 1000
    }

    /**
     * [setSound] is used to define the tone of the notification.
     *
     *
     * The ringtone set in the preferences is used, else the raw resource "sc_ringtone_msg",
     * else the default sound.
     *
     */
    protected open fun setSound(context: Context, notification: Notification) {
        try {
            val def = Notification.DEFAULT_SOUND

            // A ringtone URI stored in preferences takes precedence over the bundled raw resource.
            var res = PreferenceUtil.getStringRes(context, R.string.key_ringtoneMessage, null)
            if (res != null) {
                Ln.d(TAG, "SCNotifier.setSound() - uri: %s (byPref)", res)
                notification.sound = Uri.parse(res)
            } else {
                res = ResourceUtils.getRawResourceUri("sc_ringtone_msg")
                Ln.d(TAG, "SCNotifier.setSound() - uri: %s (byRes)", res)
            }
            // res is non-null here when either the preference or the raw resource lookup gave a
            // URI; only when both fail is the default-sound flag used.
            if (res != null) {
                notification.sound = Uri.parse(res)
            } else {
                Ln.d(TAG, "SCNotifier.setSound() - set default sound.")
                notification.defaults = notification.defaults or def
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while resolving the URI falls back to the system default sound, so the
            // notification is never left silent by an exception here.
            notification.defaults = notification.defaults or Notification.DEFAULT_SOUND
        }
    }

    override fun getNotificationFactory(): INotificationFactory = _notificationFactory

    override fun getNotificationId(c2callId: String): Int {
        // Example: the first call with "u1" draws an id from the shared idGenerator and stores it,
        // and later calls with "u1" return that same id. That lets notify replace the notification
        // and cancelNotification find it.
        var notificationId: Int? = _notificationIdMap.get(c2callId)
        if (null == notificationId) {
            notificationId = idGenerator.nextId()
            _notificationIdMap[c2callId] = notificationId
        }
        Ln.d(TAG, "SCNotifier.getNotificationId() - c2callId: %s -> %d", c2callId, notificationId)
        return notificationId
    }

    override fun getNotifcationIcon(type: NotificationType): Int {
        return when (type) {
            NotificationType.MissedCall -> R.drawable.sc_notification_icon_missedcall
            // Incoming calls reuse the missed-call drawable; any type without a branch gets 0.
            NotificationType.IncomingCall -> R.drawable.sc_notification_icon_missedcall
            NotificationType.Message -> R.drawable.sc_notification_icon_message
            else -> 0
        }
    }

    override fun getTitle(context: Context, n: SCBaseNotification): String {
        return context.getString(R.string.sc_app_name)
    }

    override fun onMessageNotification(context: Context, n: SCMessageNotification) {
        Ln.d("sc_gcm", "SCNotifier.onMessageNotification() - notification: %s", n)

        // If this message was already received via SIP, this is a delayed duplicate: ignore it.
        val other = recentMessageCache[n.mid]
        // Only an earlier SIP entry suppresses the message. If the cached copy came from another
        // source, or there is none, the new one is shown and overwrites the cache entry.
        val isSipNotication = other?.source == SCEventSource.SIP
        if (isSipNotication) {
            Ln.d(TAG, "SCNotifier.onMessageNotification() - ignore.");
            return
        }

        recentMessageCache.put(n.mid, n);

        val mn = onCreateMessageNotification(context, n)
        // The notification id depends on getMessageNotificationId, not on the message id, so
        // messages sharing that key replace each other on screen.
        val id = getNotificationId(getMessageNotificationId(n))
        getNotificationManager(context).notify(id, mn)
    }

    /**
     * [onCreateMissedCallIntent] returns the content intent for a NotificationType.MissedCall notification.
     * The default implementation returns null.
     *
     */
    override fun onCreateMissedCallIntent(context: Context, n: SCMissedCallNotification): PendingIntent? {
        return null
    }

    /**
     * [onCreateMessageIntent] returns the content intent for a NotificationType.Message notification.
     * The default implementation returns null.
     *
     */
    override fun onCreateMessageIntent(context: Context, n: SCMessageNotification): PendingIntent? {
        return null
    }

    override fun onMissedCallNotification(context: Context, n: SCMissedCallNotification) {
        val mPendingIntent = onCreateMissedCallIntent(context, n)
        // Always built with a count of 1, so the text does not sum up earlier missed calls.
        val ticker = buildMissCallNotificationString(context, 1)
        if (hasMessageChannel == false) {
            createNotificationChannel(context)
        }
        val notification = if (SDK_INT >= Build.VERSION_CODES.O) {
            Builder(context, MSG_CHANNEL_ID)
                    .setTicker(ticker)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(mPendingIntent)
                    .setContentTitle(getTitle(context, n))
                    .setSmallIcon(getNotifcationIcon(NotificationType.MissedCall))
                    .setContentText("${n.displayName}: $ticker")
                    .build()
        } else {
            Builder(context)
                    .setTicker(ticker)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(mPendingIntent)
                    .setContentTitle(getTitle(context, n))
                    .setSmallIcon(getNotifcationIcon(NotificationType.MissedCall))
                    .setContentText("${n.displayName}: $ticker")
                    .setPriority(PRIORITY_HIGH)
                    .build()
        }

        notification.flags = notification.flags or messageNotificationFlags
        setMessageNotificationLed(notification)

        // Every missed call of the same type maps to the same key and so the same int id, so each
        // new missed call replaces the last one. The !! throws if the type has no id.
        val id = n.type.notificationId
        submitNotification(context, getNotificationId(id!!), notification)
    }

    override fun onIncomingCallNotification(context: Context?, incomingCallActivityIntent: Intent?, incomingCallData: SCIncomingCallData?) {
        // Null arguments make the method return silently without posting anything.
        if (context == null)
            return
        if (incomingCallActivityIntent == null)
            return
        if (incomingCallData == null)
            return

        val mn: Notification = onCreateIncomingCallNotification(context, incomingCallActivityIntent, incomingCallData)

        // Keyed by the SIP call id, so the same call keeps one notification, and
        // cancelNotification with that call id removes it. The !! throws if the call data has no
        // SIP call id.
        val id: Int = getNotificationId(incomingCallData.sipCallId!!)

        submitNotification(context, id, mn);
    }

    /**
     * [onCreateIncomingCallNotification] is used to buidld a specific notification for th eincoming call.
     * By overring this you can add a specific intent to open your app, with branded view and personalized content.
     *
     */
    protected open fun onCreateIncomingCallNotification(context: Context, incomingCallActivityIntent: Intent, incomingCallData: SCIncomingCallData): Notification {

        if (hasCallChannel == false) {
            createCallNotificationChannel(context)
        }

        var message: String

        // The second argument is the same flag getMessageSender passes when it resolves a user id
        // to a display name.
        val number = C2CallSdk.contactResolver().getDisplayNameByUserid(incomingCallData.callerId, true)
        val contact = number
        message = if (incomingCallData.isVideoCall) "VideoCall from" else "Call from"

        // Request code 100 is reused for every call. With FLAG_UPDATE_CURRENT the existing
        // PendingIntent is updated with the extras of the latest intent instead of a second one
        // being created.
        val pendingIntent = PendingIntent.getActivity(context, 100, incomingCallActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val mBuilder: NotificationCompat.Builder

        // On API 26 and up the call channel sets the importance, so no priority is set. Lollipop
        // to API 25 add category and lock-screen visibility, which the oldest branch omits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = NotificationCompat.Builder(context, CALL_CHANNEL_ID)
                    .setContentTitle(message)
                    .setContentText(contact)
                    .setSmallIcon(getNotifcationIcon(NotificationType.IncomingCall))
                    .setWhen(System.currentTimeMillis())
                    .setFullScreenIntent(pendingIntent, true)
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder = NotificationCompat.Builder(context)
                    .setContentTitle(message)
                    .setContentText(contact)
                    .setSmallIcon(getNotifcationIcon(NotificationType.IncomingCall))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setFullScreenIntent(pendingIntent, true)
                    .setCategory(Notification.CATEGORY_CALL)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
        } else {
            mBuilder = NotificationCompat.Builder(context)
                    .setContentTitle(message)
                    .setContentText(contact)
                    .setSmallIcon(getNotifcationIcon(NotificationType.IncomingCall))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setFullScreenIntent(pendingIntent, true)
                    .setAutoCancel(true)
        }

        return mBuilder.build();
    }

    @Synchronized
    override fun isBlocked(type: NotificationType): Boolean {
        // A type counts as blocked if any key's set contains it. Example: key A blocks Message and
        // key B blocks MissedCall, so isBlocked(Message) is true until unblockNotifications(A)
        // removes A's set.
        for (types in _blockMap.values) {
            if (types.contains(type))
                return true
        }

        return false
    }

    /**
     *
     *
     * Builds the text to show according to the specified user.
     * Either display name, user-id or text "Unknonwn".
     *
     *
     */
    override fun getMessageSender(context: Context, n: SCMessageNotification): String {
        var name = "";

        if (n.uid != null) {
            name = C2CallSdk.contactResolver().getDisplayNameByUserid(n.uid, true);
            // The resolver returns the user id itself when it finds no name, so equality means no
            // display name was found.
            val isNameResolved = (n.uid != name);

            Ln.d(TAG, "SCNotifier.onCreateMessageNotification() - isNameResolved: %b (%s)", isNameResolved, n.uid);

            // Unresolved ids that are +-prefixed phone numbers are shown as they are. Other
            // unresolved ids are replaced by the localized "unknown" label; for example "+123"
            // stays "+123".
            if (!isNameResolved && !StringUtil2.isPlusPrefixedNumber(n.uid)) {
                name = context.resources.getString(R.string.sc_std_label_unknown);
            }
        } else {
            Ln.w(TAG, "* * * Warning: SCNotifier.onCreateMessageNotification() - message has no userid!");
            name = context.resources.getString(R.string.sc_std_label_unknown);
        }

        Ln.d(TAG, "SCNotifier.onMessageNotification() - sender: %s", name);

        // Only whitespace-trimmed, case-insensitive equality with this exact label switches to the
        // localized team label; name itself is not trimmed otherwise.
        val stringValue = name.trim { it <= ' ' }
        if (stringValue.equals("Team FriendCaller:", ignoreCase = true)) {
            name = context.resources.getString(R.string.sc_std_label_TeamFriendCaller);
        }

        return name
    }
    /**
     * [getMessageTicker] returns the ticker text: the display message of the notification.
     */
    override fun getMessageTicker(context: Context, sender: String?, n: SCMessageNotification): String {
        return n.displayMessage
    }
     /**
        * [getMessageText] returns the text to show: the sender followed by the message,
        * or a label for rich messages.
     */
    override fun getMessageText(context: Context, sender: String?, n: SCMessageNotification): String {
        var text = "";
        var sender = sender
        if(sender != null) {
            // The colon test uses a trimmed copy, so "Ann " gets ": " appended to the untrimmed
            // value while "Ann:" is left as it is and runs straight into the message.
            if (sender.trim { it <= ' ' }.endsWith(":") == false) {
                sender += ": "
            }
        }

        var message = n.displayMessage.trim { it <= ' ' }
        // A display message recognised as a rich message is replaced by a localized label for its
        // media type. Types not listed below keep the raw message text.
        var mediaType = SCRichMessagingManager.instance().getRichMessageType(message);
        if(mediaType != null) {
            when(mediaType) {
                SCRichMessageType.Image -> {
                    message = context.getString(R.string.sc_notification_richmessage_image)
                }
                SCRichMessageType.Video  -> {
                    message = context.getString(R.string.sc_notification_richmessage_video)
                }
                SCRichMessageType.Audio -> {
                    message = context.getString(R.string.sc_notification_richmessage_audio)
                }
                SCRichMessageType.Location -> {
                    message = context.getString(R.string.sc_notification_richmessage_location)
                }

                SCRichMessageType.VCard -> {
                    message = context.getString(R.string.sc_notification_richmessage_vcard);
                }

                SCRichMessageType.Friend -> {
                    message = context.getString(R.string.sc_notification_richmessage_friend);
                }

                SCRichMessageType.File -> {
                    message = context.getString(R.string.sc_notification_richmessage_file)
                }
                else -> {}
            }
        }
        Ln.d(TAG, "SCNotifier.getMessageText() - message: %s, media type: %s", message, mediaType);
        // Example: sender "Ann" and an image rich message give "Ann: " followed by the localized
        // image label.
        text = sender + message;

        return text;
    }

    /**
     * Open so subclasses can change how or whether missed-call and incoming-call notifications are
     * posted; message notifications do not pass through here.
     */
    protected open fun submitNotification(context: Context, notificationId: Int, notification: Notification) {
        getNotificationManager(context).notify(notificationId, notification)
    }
    @Synchronized
    override fun unblockNotifications(key: Any) {
        // Removes only this key's set; types blocked under other keys stay blocked.
        _blockMap.remove(key)
    }

    private fun buildMissCallNotificationString(context: Context, numberOfMissedCalls: Int): String {
        return context.resources.getString(R.string.sc_notification_missed_call, numberOfMissedCalls)
    }

    companion object {
        /**
         * Held in the companion object, so one generator serves every SCNotifier instance.
         */
        private val idGenerator = IdGenerator()
        private fun getNotificationManager(context: Context): NotificationManagerCompat {
            return NotificationManagerCompat.from(context)
        }

        private fun getVibrator(context: Context): Vibrator {
            return context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }
}
