package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

/**
 * Event used to trigger SIP (re-) registration process
 *
 */
public class SCRequestSipRegisterEvent extends SCBaseEvent {

	/**
	 * Unlike most events here, the caller supplies the source.
	 */
	public SCRequestSipRegisterEvent(SCEventSource source) {
		super(source);
	}

}
