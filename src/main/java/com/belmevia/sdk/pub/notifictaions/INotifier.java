/*
 * Declares the hooks a notifier provides for incoming-call, message and missed-call notifications.
 * These include building pending intents, sender, text, ticker and title strings, and turning
 * string keys into numeric ids. It can also cancel one notification or clear them all, and block
 * notification types per caller object.
 */
package com.belmevia.sdk.pub.notifictaions;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belmevia.sdk.pub.common.SCIncomingCallData;

import java.util.EnumSet;

public interface INotifier {
	void onIncomingCallNotification(Context ctx, Intent intent, SCIncomingCallData data);
	void onMessageNotification(Context ctx, SCMessageNotification msgNot);
	void onMissedCallNotification(Context ctx, SCMissedCallNotification missedCallNot);
	int getNotifcationIcon(NotificationType type);
	INotificationFactory getNotificationFactory();

	/**
	 * Cancel notification with given id
	 * @param ctx Context
	 * @param id Notification id key
	 * @return result
	 */
	boolean cancelNotification(Context ctx, String id);

	/**
	 * Clear all notifications
	 * @param ctx Context
	 */
	void clearNotifications(Context ctx);
	PendingIntent onCreateMessageIntent(Context ctx, SCMessageNotification msgNot);
	PendingIntent onCreateMissedCallIntent(Context ctx, SCMissedCallNotification msgNot);

	String getMessageSender(Context ctx, SCMessageNotification msgNot);
	String getMessageText(Context ctx, String sender, SCMessageNotification msgNot);
	String getMessageTicker(Context ctx, String sender, SCMessageNotification msgNot);
	String getMessageNotificationId(SCMessageNotification msgNot);
	String getTitle(Context ctx, SCBaseNotification not);

	int getNotificationId(String key);

	boolean isBlocked(NotificationType type);
	/**
	 * Pairs with unblockNotifications, which receives only the notifier object and no set of
	 * types.
	 */
	void blockNotications(Object notifier, EnumSet<NotificationType> types);
	void unblockNotifications(Object notifier);
}
