package com.belmevia.sdk.pub.c2callclient.events;

/**
 * C2CallEvent to signal that the initialisation is finished. 
 */

public class FinishedInitializationEvent extends SCEvent 
{


	public FinishedInitializationEvent() {
		// This event carries no data; only its type and the APP source matter.
		super(C2CallEventType.FinishedInitialization, SCEventSource.APP);
	}

}
