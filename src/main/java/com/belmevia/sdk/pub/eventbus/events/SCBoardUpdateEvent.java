package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import java.util.List;

/**
 * The board (message or call history) as read from the server.
 */
public class SCBoardUpdateEvent extends SCSingleValueEvent<List<SCBoardEventData>> {
	public SCBoardUpdateEvent(SCEventSource source, List<SCBoardEventData> value) {
		super(source, value);
	}
}
