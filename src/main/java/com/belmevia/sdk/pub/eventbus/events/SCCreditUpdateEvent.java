package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCredit;

/**
 * The user's credit; posted sticky, so the last one is the current credit.
 */
public class SCCreditUpdateEvent extends SCSingleValueEvent<SCCredit> {
	public SCCreditUpdateEvent(SCEventSource source, SCCredit value) {
		super(source, value);
	}
}
