/*
 * Names GcmIntentService for the superclass as a fully qualified string, so renaming that service
 * requires updating this string.
 */
package com.belmevia.sdk.pub.broadcast;

import android.content.Context;

import com.belmevia.sdk.thirdparty.gcm.C2CallGCMBroadcastReceiver;

public class GcmBroadcastReceiver extends C2CallGCMBroadcastReceiver {
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.belmevia.sdk.pub.services.intentservices.GcmIntentService";
	}
}
