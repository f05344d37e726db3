/*
 * Carries the long-clicked board event as its value, without an event source.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;

/**
 * A board item was long-clicked.
 */
public class SCBoardItemLongClickedEvent extends SCSingleValueEvent<SCBoardEventData> {
	public SCBoardItemLongClickedEvent(SCBoardEventData value) {
		super(value);
	}
}
