/*
 * Formats a Bundle's keys and values as one string for log output.
 */
package com.belmevia.sdk.lib.util.device;

import android.os.Bundle;

public class IntentExtra2 {

	/** "{key=value, ...}" for logging; "null" without extras. */
	public static String bundleToString(Bundle bundle) {
		if (bundle == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		for (String key : bundle.keySet()) {
			// A comma goes before each entry once the builder holds more than its opening brace.
			sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
		}
		return sb.append('}').toString();
	}
}
