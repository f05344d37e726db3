/*
 * Event, always tagged APP, carrying a list of pending board event data to insert.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.util.List;

public class SCInsertPendingBoardEvent extends SCSingleValueEvent<List<SCBoardEventData>> {

	public SCInsertPendingBoardEvent(List<SCBoardEventData> value) {
		super(SCEventSource.APP, value);
	}

}
