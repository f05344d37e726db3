/*
 * Event with an explicit source carrying one string value about a terminated broadcast.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCBroadcastTerminatedEvent extends SCSingleValueEvent<String> {

	public SCBroadcastTerminatedEvent(SCEventSource source, String value) {
		super(source, value);
	}
}
