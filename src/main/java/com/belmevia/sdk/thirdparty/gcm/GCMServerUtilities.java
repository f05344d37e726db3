/*
 * Registers or unregisters a GCM id with the backend through the service mediator. Only when that
 * call reports success is the result recorded in C2CallGCMRegistrar's on-server flag; on failure
 * the flag keeps its previous value.
 */
package com.belmevia.sdk.thirdparty.gcm;

import android.content.Context;

import com.belmevia.sdk.service.mediator.C2CallServiceMediator;

/** Registers and unregisters the device's GCM id with the backend. */
public final class GCMServerUtilities {

	private GCMServerUtilities() {
	}

	public static boolean register(Context context, String regId) {
		boolean registered = C2CallServiceMediator.getInstance().registerAps(0, 0, regId);
		if (registered) {
			C2CallGCMRegistrar.setRegisteredOnServer(context, true);
		}
		return registered;
	}

	public static boolean unregister(Context context, String regId) {
		boolean unregistered = C2CallServiceMediator.getInstance().unregisterAps(regId);
		if (unregistered) {
			C2CallGCMRegistrar.setRegisteredOnServer(context, false);
		}
		return unregistered;
	}
}
