/*
 * Carries a list of friend records from the app under the Friends type; the list is stored as
 * given, so sender and listeners share it.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.db.data.SCFriendData;

import java.util.List;

public class FriendsEvent extends SCEvent {

	private final List<SCFriendData> _friends;

	public FriendsEvent(List<SCFriendData> friends) {
		super(C2CallEventType.Friends, SCEventSource.APP);
		 _friends = friends;
	}

	public List<SCFriendData> getFriends() {
		return _friends;
	}
}
