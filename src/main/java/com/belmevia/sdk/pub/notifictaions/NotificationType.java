/*
 * Enumerates the kinds of notifications, each carrying a fixed string key that getNotificationId
 * returns.
 */
package com.belmevia.sdk.pub.notifictaions;

public enum NotificationType {
	IncomingCall("c2call_notification_incoming_call"),
	Callme("c2call_notification_callme"),
	MissedCall("c2call_notification_missed_call"),
	NewFriends("c2call_notification_new_friends"),
	CreditIncreased("c2call_notification_credit_increased"),
	Message("c2call_notification_message"),
	Push("c2call_notification_push");

	/**
	 * Set once in the constructor and never changed. The constant order also matters, because
	 * SCBaseNotification parcels the type by ordinal, so reordering constants changes how parcels
	 * are read.
	 */
	private String _notificationId;
	
	private NotificationType(String notificationId) {
		_notificationId = notificationId;
	}
	
	public String getNotificationId(){
		return _notificationId;
	}
}
