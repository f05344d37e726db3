package com.belmevia.sdk.lib.util.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Build profile of the running app, as the device info string and the start log report it. */
public class DeviceProfile {

	public static boolean isDebuggable(Context context) {
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static String getProfile(Context context) {
		return isDebuggable(context) ? "debug" : "release";
	}
}
