/*
 * Binds the same C2CallHistory and C2CallEvent layout as HistoryXml, but to timeline event data.
 * When no events were read, getEvents hands back a new empty list that is not kept.
 */
package com.belmevia.sdk.xml.history;

import com.belmevia.sdk.pub.db.data.SCTimelineEventData;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * <C2CallHistory>
 * 	<C2CallEvent>
 * 	</C2CallEvent>
 * </C2CallHistory>
 */
@Root(name="C2CallHistory")
public class TimelineHistoryXml {
	
    @ElementList(entry="C2CallEvent", inline=true, required=false)
	private List<SCTimelineEventData> _events;
	
    public List<SCTimelineEventData> getEvents() {
		return _events != null ? _events : new ArrayList<SCTimelineEventData>();
	}

}
