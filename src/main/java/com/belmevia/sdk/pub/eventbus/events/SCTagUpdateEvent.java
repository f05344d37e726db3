/*
 * Delivers a list of SCTagData under a source the caller chooses; the list reference is kept as
 * given.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCTagData;

import java.util.List;

public class SCTagUpdateEvent extends SCSingleValueEvent<List<SCTagData>> {

	public SCTagUpdateEvent(SCEventSource source, List<SCTagData> value) {
		super(source, value);
	}

}
