package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import java.util.List;

/**
 * The friend list as read from the server.
 */
public class SCFriendsUpdateEvent extends SCSingleValueEvent<List<SCFriendData>> {
	public SCFriendsUpdateEvent(SCEventSource source, List<SCFriendData> value) {
		super(source, value);
	}
}
