/*
 * Signals a ring under the Ring type, carrying the from value passed in and the caller's chosen
 * source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

/**
 * C2CallEvent to signal incoming call.
 */

public class RingEvent extends SCEvent {
	private final String _from;

	public RingEvent(String from, SCEventSource source) {
		super(C2CallEventType.Ring, source);
		_from = from;
	}
	
	public String getFrom() {
		return _from;
	}
}
