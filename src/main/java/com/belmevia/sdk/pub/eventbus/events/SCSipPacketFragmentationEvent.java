/*
 * Pairs a JAIN SIP client transaction, held as the event value, with a SipHandler, always under
 * the SIP source. toString is inherited, so the handler is not printed.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.telnevex.sip.SipHandler;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

import gov.nist.javax.sip.stack.SIPClientTransaction;

public class SCSipPacketFragmentationEvent extends SCSingleValueEvent<SIPClientTransaction> {
	private SipHandler _sipHandler;

	public SCSipPacketFragmentationEvent(SIPClientTransaction cnx, SipHandler sipHandler) {
		super(SCEventSource.SIP, cnx);
		_sipHandler = sipHandler;
	}

	public SipHandler getSipHandler() {
		return _sipHandler;
	}
}
