package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

/**
 * A group call (the value is its id) has no members left.
 */
public class SCGroupCallTerminatedEvent extends SCSingleValueEvent<String> {
	public SCGroupCallTerminatedEvent(SCEventSource source, String value) {
		super(source, value);
	}
}
