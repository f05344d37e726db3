/*
 * Event carrying the outcome of a sent message: a status code, the message's mid and the
 * recipient, always tagged with the SIP source. All three fields stay mutable through setters
 * after construction.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCMessageResponseEvent extends SCBaseEvent {
	private int _statusCode;
	private String _mid;
	private String _to;
	
	public SCMessageResponseEvent(int statusCode, String mid, String to) {
		// The source is fixed here, so callers cannot mark a message response as coming from the
		// app.
		super(SCEventSource.SIP);
		_statusCode = statusCode;
		_mid = mid;
		_to = to;
	}

	public String getMid() {
		return _mid;
	}

	public int getStatusCode() {
		return _statusCode;
	}

	public String getTo() {
		return _to;
	}

	public void setMid(String mid) {
		_mid = mid;
	}

	public void setStatusCode(int statusCode) {
		_statusCode = statusCode;
	}
	public void setTo(String to) {
		_to = to;
	}
	public String toString() {
		// Prints the status code bare and mid and to in single quotes, e.g.
		// SCMessageResponseEvent{_statusCode=200, _mid='m1', _to='x'}.
		return new StringBuffer("SCMessageResponseEvent{")
		        .append("_statusCode=")
		        .append(_statusCode)
		        .append(", _mid='")
		        .append(_mid)
		        .append('\'')
		        .append(", _to='")
		        .append(_to)
		        .append('\'')
		        .append('}')
		        .toString();
	}
	
}
