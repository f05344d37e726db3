/*
 * Carries a boxed Integer value under a source the caller chooses; a null Integer is accepted as
 * is.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCWalletUpdateEvent extends SCSingleValueEvent<Integer> {
	public SCWalletUpdateEvent(SCEventSource source, Integer value) {
		super(source, value);
	}

}
