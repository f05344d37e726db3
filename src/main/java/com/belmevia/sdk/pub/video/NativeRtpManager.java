/*
 * Decides whether native RTP is used: it is true only when the compile-time switch is on, the
 * native library reports loaded, and the runtime flag allows it; that flag is true by default and
 * changed through setNativeAllowed().
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.lib.android.nativertp.jni.NativeRtp;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.internal.config.CompileTimeCondition;

public class NativeRtpManager {
	private static boolean _isNativeAllowed = true;

	public static boolean isNativeRtpAvailable() {
		NativeRtp.instance();
        boolean result = CompileTimeCondition.NATIVE_RTP_ENABLED && NativeRtp.isLoaded() && _isNativeAllowed;
        Ln.d("fc_tmp", "NativeRtpManager.isNativeRtpAvailable() - CompileTimeCondition: %b, loaded: %b, allowed: %b", CompileTimeCondition.NATIVE_RTP_ENABLED, NativeRtp.isLoaded(), _isNativeAllowed);
        return result;
	}

	public static void setNativeAllowed(boolean allowed) {
		_isNativeAllowed = allowed;
	}
}
