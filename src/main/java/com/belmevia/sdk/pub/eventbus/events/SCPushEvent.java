package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.common.SCPushMessage;

/**
 * A push message was received.
 */
public class SCPushEvent extends SCSingleValueEvent<SCPushMessage> {
	public SCPushEvent(SCPushMessage value) {
		super(value);
	}
}
