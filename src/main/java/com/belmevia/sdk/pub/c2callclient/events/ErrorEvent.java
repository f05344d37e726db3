/*
 * Carries an error reason text to listeners, always with the app as its source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class ErrorEvent extends SCEvent {
	private final String _reason;

	public ErrorEvent(String reason) {
		super(C2CallEventType.Error, SCEventSource.APP);
		_reason = reason;
	}
	
	public String getReason() {
		return _reason;
	}
}
