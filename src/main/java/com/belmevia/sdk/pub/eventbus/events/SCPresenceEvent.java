/*
 * Carries the online status of each user id in one map, so a single event can report many users,
 * together with its source.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import java.util.Map;

/**
 * Online status per user id.
 */
public class SCPresenceEvent extends SCSingleValueEvent<Map<String, SCOnlineStatus>> {
	public SCPresenceEvent(SCEventSource source, Map<String, SCOnlineStatus> value) {
		super(source, value);
	}
}
