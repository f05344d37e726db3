package com.belmevia.sdk.pub.util;

import android.content.res.Resources;

import com.belmevia.sdk.lib.util.device.ResourceUtils;
import com.belmevia.sdk.pub.core.C2CallSdk;

public final class SCResourceUtil {
	
	public static final int VIDEO_API_LEVEL = 2;
	
	private SCResourceUtil() {
		
	}
	
	/**
	 * Reads a bool from application resources.
	 * @param resId The resource identifier
	 * @return The resource value as bool.
	 */
	public static boolean getBool(int resId) {
		// The value is read as a string; only "true", in any case, counts as true.
		final String res = C2CallSdk.context().getString(resId);
		return "true".equalsIgnoreCase(res);
	}
	
	/**
	 * Returns def when the resource does not exist.
	 */
	public static int getInt(int resId, int def) {
		try {
			return C2CallSdk.context().getResources().getInteger(resId);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			return def;
		}
	}
	
	public static String getString(int resId) {
		return C2CallSdk.context().getString(resId);
		
	}
	
	/**
	 * Reads a bool from application resources.
	 * @param key The resource name
	 * @return The resource value as bool.
	 */	
	public static boolean getBool(String key) {
        final int res = ResourceUtils.getResourceIdentifier(key, "string");
        // 0 means there is no string resource with that name, and this is read as false.
        if(res == 0)
        	return false;
		return getBool(res);
		
	}	

}
