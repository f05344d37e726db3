/*
 * Signals a failed connection, always tagged as coming from the app, and carries the int response
 * status passed in.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class ConnectionFailedEvent extends SCEvent {
	private final int _responseStatus;

	public ConnectionFailedEvent(int responseStatus) {
		super(C2CallEventType.ConnectionFailed, SCEventSource.APP);
		_responseStatus = responseStatus;
	}
	
	public int getResponseStatus() {
		return _responseStatus;
	}

}
