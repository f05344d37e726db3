/*
 * Delivers a list of SCTimelineEventData under a source chosen by the caller. The list is stored
 * by reference, so getValue returns the caller's own list.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCTimelineEventData;

import java.util.List;

public class SCTimelineUpdateEvent extends SCSingleValueEvent<List<SCTimelineEventData>> {

	public SCTimelineUpdateEvent(SCEventSource source, List<SCTimelineEventData> events) {
		super(source, events);
	}

}
