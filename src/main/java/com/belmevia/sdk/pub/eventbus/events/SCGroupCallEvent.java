package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCGroupCall;

/**
 * The members of a group call changed.
 */
public class SCGroupCallEvent extends SCSingleValueEvent<SCGroupCall> {
	public SCGroupCallEvent(SCEventSource source, SCGroupCall value) {
		super(source, value);
	}
}
