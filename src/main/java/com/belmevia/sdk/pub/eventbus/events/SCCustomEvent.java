/*
 * Named custom event from a sender with a message text. The source is always SIP, and all three
 * fields are final.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCCustomEvent extends SCBaseEvent {
	private final String _eventName;
	private final String _from;
	private final String _message;
	
	/**
	 * Parameter order is sender first, then event name, then message.
	 */
	public SCCustomEvent(String from, String eventName, String message) {
		super(SCEventSource.SIP);
		_from = from;
		_eventName = eventName;
		_message = message;
	}

	public String getEventName() {
		return _eventName;
	}

	public String getFrom() {
		return _from;
	}

	public String getMessage() {
		return _message;
	}
}
