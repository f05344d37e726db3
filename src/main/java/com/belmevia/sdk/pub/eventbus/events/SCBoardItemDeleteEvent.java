/*
 * Event whose single value is a list of strings for deleted board items.
 */
package com.belmevia.sdk.pub.eventbus.events;

import java.util.List;

public class SCBoardItemDeleteEvent extends SCSingleValueEvent<List<String>> {

	public SCBoardItemDeleteEvent(List<String> value) {
		super(value);
	}

}
