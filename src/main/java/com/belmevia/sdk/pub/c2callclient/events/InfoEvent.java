/*
 * Carries an info text to listeners under the Info type, with the source chosen by the caller.
 */
package com.belmevia.sdk.pub.c2callclient.events;

/**
 * C2CallEvent that carries an info text.
 */

public class InfoEvent extends SCEvent {
	private final String _info;

	public InfoEvent(String info, SCEventSource source) {
		super(C2CallEventType.Info, source);
		_info = info;
	}
	
	public String getInfo() {
		return _info;
	}
}
