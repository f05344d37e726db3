/*
 * Signals a lost connection; it carries no data and always has the app as source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class ConnectionLostEvent extends SCEvent {

	public ConnectionLostEvent() {
		super(C2CallEventType.ConnectionLost, SCEventSource.APP);
	}

}
