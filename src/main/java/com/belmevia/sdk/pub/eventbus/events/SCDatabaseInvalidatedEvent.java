package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

/**
 * Carries no data, so subscribers react to the type alone. The source is APP.
 */
public class SCDatabaseInvalidatedEvent extends SCBaseEvent {
	public SCDatabaseInvalidatedEvent() {
		super(SCEventSource.APP);
	}
}
