/*
 * Carries a boxed Integer value under a caller-chosen source; a null Integer is accepted as is.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCVendorWalletUpdateEvent extends SCSingleValueEvent<Integer> {
	public SCVendorWalletUpdateEvent(SCEventSource source, Integer value) {
		super(source, value);
	}

}
