/*
 * Declares the two creation calls that build message and missed-call notification objects from raw
 * event fields plus the event source they came from.
 */
package com.belmevia.sdk.pub.notifictaions;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCMessageActionType;

public interface INotificationFactory {
	SCMessageNotification createMessageNotification(String message, String orig, String uid, String line, String mid, SCMessageActionType action, SCEventSource source);
	SCMissedCallNotification createMissedCallNotification(String uid, SCEventSource source);
}
