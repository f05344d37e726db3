package com.belmevia.sdk.thirdparty.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the GCM registration id and the backend flag in the app's preferences. Google's GCM service is
 * not reachable from this build: checkDevice reports it missing and register obtains no id.
 */
public final class C2CallGCMRegistrar {

	private static final String PREFERENCES = "com.belmevia.pref.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private C2CallGCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
		throw new UnsupportedOperationException("GCM service not available on this device");
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/** Asks GCM for an id for the sender; without the service no id arrives and none is stored. */
	public static void register(Context context, String senderId) {
	}

	public static void unregister(Context context) {
		prefs(context).edit().remove(PROPERTY_REG_ID).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}
}
