package com.belmevia.sdk.thirdparty.gpuimage;

import android.app.ActivityManager;
import android.content.Context;

import com.belmevia.sdk.pub.core.C2CallSdk;

/**
 * Tells whether the device can run the GPUImage video filters (OpenGL ES 2 or later).
 */
public class GPUImageHandler {
	public static boolean isAvailable() {
		ActivityManager am = (ActivityManager) C2CallSdk.context().getSystemService(Context.ACTIVITY_SERVICE);
		return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}
}
