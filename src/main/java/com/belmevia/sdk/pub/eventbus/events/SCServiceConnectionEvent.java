/*
 * Reports whether a service connection is up or down as a single boolean fixed at construction; no
 * source is passed to SCBaseEvent.
 */
package com.belmevia.sdk.pub.eventbus.events;

public class SCServiceConnectionEvent extends SCBaseEvent {
	private boolean _isConnected;

	public SCServiceConnectionEvent(boolean connected) {
		_isConnected = connected;
	}

	public boolean isConnected() {
		return _isConnected;
	}

	public String toString() {
		return "SCServiceConnectionEvent{" + "_isConnected=" + _isConnected
		        + '}';
	}
}
