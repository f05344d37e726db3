package com.belmevia.sdk.pub.c2callclient.events;

/**
 * C2CallEvent to signal that the connection is connected
 */

public class ConnectedEvent extends SCEvent {

	public ConnectedEvent() {
		// The source is always APP, and this event carries no data.
		super(C2CallEventType.Connected, SCEventSource.APP);
	}

}
