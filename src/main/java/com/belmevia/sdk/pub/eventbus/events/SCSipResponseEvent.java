/*
 * Wraps a JAIN SIP ResponseEvent as the event value together with a SipHandler, always under the
 * SIP source.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.telnevex.sip.SipHandler;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

import javax.sip.ResponseEvent;

public class SCSipResponseEvent extends SCSingleValueEvent<ResponseEvent> {
	private SipHandler _sipHandler;

	public SCSipResponseEvent(ResponseEvent val, SipHandler sipHandler) {
		super(SCEventSource.SIP, val);
		_sipHandler = sipHandler;
	}

	public SipHandler getSipHandler() {
		return _sipHandler;
	}
	
	public String toString() {
		// The handler is appended after the inherited closing bracket, e.g. SCSipResponseEvent
		// [_value=..., _source=...], sipHandler: ...
		return super.toString() + ", sipHandler: " + _sipHandler;
	}

}
