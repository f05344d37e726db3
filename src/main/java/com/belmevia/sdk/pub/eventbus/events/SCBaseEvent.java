/*
 * Abstract root for events, holding a source fixed at construction. The no-argument constructor
 * defaults it to APP, and toString prints the runtime simple class name and the source.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public abstract class SCBaseEvent {
	protected final SCEventSource _source;

	public SCBaseEvent() {
		this(SCEventSource.APP);
	}

	public SCBaseEvent(SCEventSource source) {
		_source = source;
	}

	public SCEventSource getSource() {
		return _source;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " [_source=" + getSource() + "]";
	}
	
}
