package com.belmevia.sdk.pub.eventbus.events;

/**
 * A read report for the message with the given call id; errorCode is as the SIP stack gave it.
 */
public class SCReadReportEvent extends SCSingleValueEvent<String> {
	private final int _errorCode;

	public SCReadReportEvent(String callid, int errorCode) {
		super(callid);
		_errorCode = errorCode;
	}

	public int getErrorCode() {
		return _errorCode;
	}
}
