package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;

/**
 * A message or call event went out. forceUpdate asks the listeners to store it even when unchanged.
 */
public class SCOutgoingBoardEvent extends SCBaseEvent {
	private final SCBoardEventData _message;
	private final boolean _forceUpdate;

	public SCOutgoingBoardEvent(SCEventSource source, SCBoardEventData message, boolean forceUpdate) {
		super(source);
		_message = message;
		_forceUpdate = forceUpdate;
	}

	public SCBoardEventData getMessage() {
		return _message;
	}

	public boolean isForceUpdate() {
		return _forceUpdate;
	}
}
