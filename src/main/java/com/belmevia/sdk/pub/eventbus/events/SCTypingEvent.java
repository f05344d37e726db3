/*
 * Carries a single string for a typing notification, always tagged with the SIP source.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCTypingEvent extends SCSingleValueEvent<String> {
	public SCTypingEvent(String value) {
		super(SCEventSource.SIP, value);
	}
}
