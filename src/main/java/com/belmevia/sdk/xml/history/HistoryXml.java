/*
 * Simple XML binding for a C2CallHistory document of C2CallEvent entries. With no entries the
 * field stays null, and getEvents then returns a new empty list that is not stored, so additions
 * to it are lost.
 */
package com.belmevia.sdk.xml.history;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;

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
public class HistoryXml {
	
    @ElementList(entry="C2CallEvent", inline=true, required=false)
	private List<SCBoardEventData> _events;
	
    public List<SCBoardEventData> getEvents() {
		return _events != null ? _events : new ArrayList<SCBoardEventData>();
	}

}
