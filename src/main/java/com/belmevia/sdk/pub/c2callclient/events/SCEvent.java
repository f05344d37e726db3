/*
 * Base of every event class here: the event type is fixed at construction, while the source can be
 * changed afterwards through setSource.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.core.event.IC2CallEvent;

public abstract class SCEvent extends IC2CallEvent.CallEventStub {
	private final C2CallEventType _type;
	private SCEventSource _source;

	public SCEvent(C2CallEventType type, SCEventSource source) {
		_type = type;
		_source = source;
	}
	
	public C2CallEventType getEventType() {
		return _type;
	}

	public SCEventSource getSource() {
		return _source;
	}
	
	public void setSource(SCEventSource source) {
		_source = source;
	}	
}
