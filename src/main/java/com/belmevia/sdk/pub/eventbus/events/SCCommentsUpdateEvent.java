/*
 * Event with an explicit source carrying a list of board event data for updated comments.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.util.List;

public class SCCommentsUpdateEvent extends SCSingleValueEvent<List<SCBoardEventData>> {


	public SCCommentsUpdateEvent(SCEventSource source, List<SCBoardEventData> value) {
		super(source, value);
	}

}
