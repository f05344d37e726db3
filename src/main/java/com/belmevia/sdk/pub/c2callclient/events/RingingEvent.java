package com.belmevia.sdk.pub.c2callclient.events;

/**
 * C2CallEvent to signal the ringing state.
 */

public class RingingEvent extends SCEvent {

	public RingingEvent(SCEventSource source) {
		// This event carries no data besides its type and the source the caller chose.
		super(C2CallEventType.Ringing, source);
	}

}
