package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.util.List;

/**
 * Event that carries the board entries (text messages and call entries) of a
 * conversation that are to be shown or updated.
 * 
 * The data included in this event is of base type
 * {@link com.belmevia.sdk.pub.db.data.SCBoardEventData}.
 */
public class BoardEvent extends SCEvent {
	private final List<SCBoardEventData> _events;

	public BoardEvent(List<SCBoardEventData> events, SCEventSource source) {
		super(C2CallEventType.BoardEvent, source);
		// The list is stored by reference, not copied, so later changes the caller makes to it
		// show through getEvents().
		_events = events;
	}
	/**
	 * Gets the list of board entries.
	 * 
	 * @return A list of board events
	 */
	public List<SCBoardEventData> getEvents() {
		return _events;
	}
}
