package com.telnevex.util;

import android.util.Log;

/**
 * Logcat output of the SIP, RTP and video code.
 */
public class LOG {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
