/*
 * Carries a list of friend extra data records from the SIP source, typed as Contacts, so listeners
 * that switch on the event type receive it under that value.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.db.data.SCFriendExtraData;

import java.util.List;

public class FriendExtraEvent extends SCEvent {

	private final List<SCFriendExtraData> _data;

	public FriendExtraEvent(List<SCFriendExtraData> data) {
		super(C2CallEventType.Contacts, SCEventSource.SIP);
		 _data = data;
	}

	public List<SCFriendExtraData> getData() {
		return _data;
	}

}
