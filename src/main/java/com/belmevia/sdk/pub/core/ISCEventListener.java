package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.internal.core.event.model.SdkEvent;

public interface ISCEventListener {
	/**
	 * Receives call events as SdkEvent.CallEventStub instances.
	 */
	void onEvent(SdkEvent.CallEventStub event);
}
