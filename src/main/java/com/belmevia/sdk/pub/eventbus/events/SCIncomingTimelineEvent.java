/*
 * Event with an explicit source carrying a single timeline event data record.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;

public class SCIncomingTimelineEvent extends SCSingleValueEvent<SCTimelineEventData> {
	
	public SCIncomingTimelineEvent(SCEventSource source,
			SCTimelineEventData value) {
		super(source, value);
	}

}
