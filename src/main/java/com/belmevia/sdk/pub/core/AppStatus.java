/*
 * Connection and lifecycle states, each carrying the display string that value() returns, such as
 * "online" for Online.
 */
package com.belmevia.sdk.pub.core;

public enum AppStatus {
	Started("starting..."),
	Online("online"),
	Offline("offline"),
	Sleep("Sleeping..."),
	Connecting("connecting...");
	
	private final String _value;
	private AppStatus(String value) { this._value = value; }
	public String value() { return _value; }

}
