/*
 * Carries group call data under the GroupCall type; the data can be replaced after construction,
 * and the caller chooses the source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.common.SCGroupCall;

public class GroupCallEvent extends SCEvent {

	private SCGroupCall _data;

	public GroupCallEvent( SCGroupCall data, SCEventSource source) {
		super(C2CallEventType.GroupCall, source);
		_data = data;
	}
	
	public SCGroupCall getData() {
		return _data;
	}

	public void setData(SCGroupCall data) {
		_data = data;
	}

}
