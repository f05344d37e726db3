/*
 * Event with an explicit source carrying the list of friend data records for ignored friends.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCFriendData;

import java.util.List;

public class SCIgnoredFriendsUpdateEvent extends SCSingleValueEvent<List<SCFriendData>>  {

	public SCIgnoredFriendsUpdateEvent(SCEventSource source, List<SCFriendData> value) {
		super(source, value);
	}

}
