package com.belmevia.sdk.pub.core;

/**
 * Told when the service connection of C2CallServiceMediator comes up or goes down.
 */
public interface IServiceListener {
	void onConnected();

	void onDisconnected();
}
