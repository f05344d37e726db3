/*
 * Carries the user ids of new relations as a set, together with the source that posted them.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import java.util.Set;

/**
 * User ids of new relations.
 */
public class SCNewRelationsEvent extends SCSingleValueEvent<Set<String>> {
	public SCNewRelationsEvent(SCEventSource source, Set<String> value) {
		super(source, value);
	}
}
