/*
 * Event, always tagged APP, carrying one like data record.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCLikeData;

public class SCLikeUpdateEvent extends SCSingleValueEvent<SCLikeData> {

	public SCLikeUpdateEvent(SCLikeData value) {
		super(SCEventSource.APP, value);
	}

}
