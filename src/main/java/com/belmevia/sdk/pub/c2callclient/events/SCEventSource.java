/*
 * Lists the origin tags that SCEvent keeps for each event.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public enum SCEventSource {
	UNSPECIFIED,
	SIP,
	GCM,
	FCM,
	ADM,
	APP
}
