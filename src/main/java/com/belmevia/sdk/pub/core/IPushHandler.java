package com.belmevia.sdk.pub.core;

import android.content.Context;
import android.content.Intent;

import com.belmevia.sdk.pub.common.SCPushMessage;

public interface IPushHandler {
	/**
	 * Callback when the device has been registered on the server.
	 */
	void onRegisteredOnServer(Context context, String registrationId);
	/**
	 * Counterpart of onRegisteredOnServer, given the same kind of registration id.
	 */
	void onUnregisteredOnServer(Context context, String registrationId);
	void onCallmeMessage(Context context, SCPushMessage data);
	void onSystemMessage(Context context, SCPushMessage data);
	void onTextMessage(Context context, SCPushMessage data);
	/**
	 * Only callback that gets a channel in addition to the push data.
	 */
	void onIncomingCall(Context context, SCPushMessage data, String channel);

	void onForeignMessage(Context context, Intent customIntent);

	/**
	 * Gets the last call notification id.
	 */
	int lastCallNotification();
}
