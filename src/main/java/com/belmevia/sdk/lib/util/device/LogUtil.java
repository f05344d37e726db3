/*
 * Logs a long message in 2048-character pieces, in order, with Ln.d under the given prefix. The
 * method is synchronized, so pieces from concurrent calls to it do not interleave.
 */
package com.belmevia.sdk.lib.util.device;

import com.belmevia.lib.androidlog.Ln;

public class LogUtil {
	public static synchronized void logLongMessage(String prefix, String message) {
		
		for(int i = 0; i <= message.length() / 2048; i++) {
			int start = i * 2048;
			int end = (i + 1) * 2048;
			if(end > message.length()) {
				end = message.length();
			}
			Ln.d(prefix, message.substring(start, end));
		}
	}
}
