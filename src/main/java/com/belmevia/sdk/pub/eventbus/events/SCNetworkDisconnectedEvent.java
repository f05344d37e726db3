/*
 * Wraps the Android NetworkInfo of a lost network as a single-value event, always with the APP
 * source.
 */
package com.belmevia.sdk.pub.eventbus.events;

import android.net.NetworkInfo;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

public class SCNetworkDisconnectedEvent extends SCSingleValueEvent<NetworkInfo> {
	public SCNetworkDisconnectedEvent(NetworkInfo info) {
		super(SCEventSource.APP, info);
	}	
}
