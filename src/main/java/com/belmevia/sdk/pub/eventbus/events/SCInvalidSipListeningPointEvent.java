package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

import javax.sip.ListeningPoint;

/**
 * Carries a SIP listening point. The source is always SIP.
 */
public class SCInvalidSipListeningPointEvent extends SCSingleValueEvent<ListeningPoint> {

	public SCInvalidSipListeningPointEvent(ListeningPoint p) {
		super(SCEventSource.SIP, p);
	}

}
