/*
 * Carries a read report, a mid string and an int status stored as given, always with SIP as the
 * source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class ReadReportEvent extends SCEvent {

	private final String _mid;
	private final int _status;

	public ReadReportEvent(String mid, int status) {
		super(C2CallEventType.ReadReport, SCEventSource.SIP);
		_mid = mid;
		_status = status;
	}

	public String getMid() {
		return _mid;
	}
	public int getStatus() {
		return _status;
	}
}
