/*
 * Event with an explicit source carrying the list of extra friend data records that were updated.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;

import java.util.List;

public class SCFriendsExtraUpdateEvent extends SCSingleValueEvent<List<SCFriendExtraData>> {

	public SCFriendsExtraUpdateEvent(SCEventSource source, List<SCFriendExtraData> value) {
		super(source, value);
	}
}
