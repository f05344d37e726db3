/*
 * Carries a set of relation strings under the NewRelations type; the set is stored as given, not
 * copied.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import java.util.Set;

public class NewRelationsEvent extends SCEvent {

	private final Set<String> _relations;

	public NewRelationsEvent(Set<String> set, SCEventSource source) {
		super(C2CallEventType.NewRelations, source);
		_relations = set;
	}
	
	public Set<String> getRelations() {
		return _relations;
	}

}
