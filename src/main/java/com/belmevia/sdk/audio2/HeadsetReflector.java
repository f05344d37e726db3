/*
 * Asks an AudioManager whether a wired headset is on, through a method resolved once by
 * reflection; a missing method reads as false.
 */
package com.belmevia.sdk.audio2;

import android.media.AudioManager;

import com.belmevia.sdk.reflect.ReflectionUtils;

import java.lang.reflect.Method;

public class HeadsetReflector extends ReflectionUtils {
	private static Method isWiredHeadsetOnMethod = 
			findMethod(AudioManager.class, "isWiredHeadsetOn");
	
	public static boolean isWiredHeadset(AudioManager manager){
		return isWiredHeadsetOnMethod == null ? false : invokeBooleanMethod(isWiredHeadsetOnMethod, manager);
	}
}
