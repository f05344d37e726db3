package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCProfile;

/**
 * The user's profile; posted sticky, so the last one is the current profile.
 */
public class SCProfileUpdateEvent extends SCSingleValueEvent<SCProfile> {
	public SCProfileUpdateEvent(SCEventSource source, SCProfile value) {
		super(source, value);
	}
}
