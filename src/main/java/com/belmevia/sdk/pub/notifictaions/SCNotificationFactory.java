/*
 * Default factory that builds plain SCMessageNotification and SCMissedCallNotification objects
 * from the given fields.
 */
package com.belmevia.sdk.pub.notifictaions;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCMessageActionType;

public class SCNotificationFactory implements INotificationFactory{
	
	@Override
	public SCMessageNotification createMessageNotification(String message, String orig, String uid, String line, String mid, SCMessageActionType type, SCEventSource source) {
		// The constructor takes no orig value, so orig is set right afterwards; the remaining
		// arguments pass through in constructor order.
		final SCMessageNotification msg = new SCMessageNotification(message, uid, line, mid, type, source);
		msg.setOrig(orig);
		return msg;
	}

	@Override
	public SCMissedCallNotification createMissedCallNotification(String uid, SCEventSource source) {
		return new SCMissedCallNotification(uid, source);
	}	
	
}
