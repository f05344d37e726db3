/*
 * Receives call events as IC2CallEvent.CallEventStub objects through onEvent.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.core.event.IC2CallEvent;

public interface ISCEventListener {
	void onEvent(IC2CallEvent.CallEventStub event);
}
