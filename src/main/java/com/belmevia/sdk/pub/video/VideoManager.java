/*
 * Decides once, when the class loads, whether the device can run video, and combines that result
 * either with a flag that forces video off or with the support level from VideoSupportLoader.
 */
package com.belmevia.sdk.pub.video;

import android.os.Build;

import com.belmevia.lib.android.nativevideo.NativeVideo;
import com.belmevia.sdk.payment.VideoSupportLevel;
import com.belmevia.sdk.payment.VideoSupportLoader;

public class VideoManager
{
	// ==========================================================
	// Members
	// ==========================================================
	private static boolean __forceVideoOff = false;
	private static boolean __isVideoPossible = false;
	static
	{
		try
		{
			boolean isPossible = false;
			final String SDK_VERSION = Build.VERSION.SDK;

			// Needs API level 8 or newer and a loaded native video library; a non-numeric SDK
			// string throws and ends in the catch, which gives false.
			if (Integer.parseInt(SDK_VERSION) >= 8 && NativeVideo.instance().isSuccessfullyLoaded())
			{
				// throws if OpenGL ES 2.0 is not available
				Class.forName("android.opengl.GLES20");
				isPossible = true;
			}

			__isVideoPossible = isPossible;
		}
		catch (Throwable e)
		{
			// Catching Throwable also turns errors raised while loading the native library or the
			// GLES20 class into false.
			__isVideoPossible = false;
		}

	}

	public static void forceVideoOff(boolean isForced)
	{
		__forceVideoOff = isForced;
	}

	public static boolean isVideoAvailable()
	{		
		// This check ignores the support level, while isVideoPossible ignores the forced-off flag,
		// so the two can disagree.
		return !__forceVideoOff && __isVideoPossible;
	}

	public static boolean isVideoPossible()
	{
		return __isVideoPossible
				&& VideoSupportLoader.getInstance().getInfo().level != VideoSupportLevel.Unsupported;
	}

	// ==========================================================
	// Constructors
	// ==========================================================
	public VideoManager()
	{

	}

}
