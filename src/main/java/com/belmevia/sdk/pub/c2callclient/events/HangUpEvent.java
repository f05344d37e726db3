package com.belmevia.sdk.pub.c2callclient.events;

/**
 * C2CallEvent to signal that a call has been hung up
 */

public class HangUpEvent extends SCEvent {

	public HangUpEvent(SCEventSource source) {
		// Unlike the APP-only events, the caller chooses the source here.
		super(C2CallEventType.HangUp, source);
	}
}
