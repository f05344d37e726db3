/*
 * Payload-free event, tagged APP, signalling a change to friend DAO data.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCFriendDaoChangedEvent extends SCBaseEvent {

	public SCFriendDaoChangedEvent() {
		super(SCEventSource.APP);
	}

}
