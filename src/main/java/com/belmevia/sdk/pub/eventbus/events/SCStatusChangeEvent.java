/*
 * Carries the user's own new online status as its value, together with the source that reported
 * the change.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCOnlineStatus;

/**
 * The online status of the user changed.
 */
public class SCStatusChangeEvent extends SCSingleValueEvent<SCOnlineStatus> {
	public SCStatusChangeEvent(SCEventSource source, SCOnlineStatus value) {
		super(source, value);
	}
}
