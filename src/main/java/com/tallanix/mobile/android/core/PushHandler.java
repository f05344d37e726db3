/*
 * Subclasses the SDK push handler but gives both callbacks empty bodies, so server registration
 * and foreign messages trigger no app-side work.
 */
package com.tallanix.mobile.android.core;

import android.content.Context;
import android.content.Intent;

import com.belmevia.sdk.pub.core.SCPushHandler;

public class PushHandler
extends SCPushHandler {

	//----------------------------------------------------------------------
	// Overrides
	//----------------------------------------------------------------------
	@Override
	public void onRegisteredOnServer(final Context context, final String regId) {
	}

	@Override
	public void onForeignMessage(final Context context, final Intent intent) {
	}
}
