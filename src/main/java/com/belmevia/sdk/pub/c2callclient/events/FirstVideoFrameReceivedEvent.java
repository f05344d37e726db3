package com.belmevia.sdk.pub.c2callclient.events;

/**
 * An event that signals that the first video frame of the remote peer has
 * been received.
 */
public class FirstVideoFrameReceivedEvent extends SCEvent {
	public FirstVideoFrameReceivedEvent() {
		// There is no payload, so listeners react to the event type alone.
		super(C2CallEventType.FirstVideoFrameReceived, SCEventSource.APP);
	}

}
