/*
 * Sets a MediaRecorder's sampling rate through a method resolved by reflection.
 */
package com.belmevia.sdk.audio2;

import android.media.MediaRecorder;

import com.belmevia.sdk.reflect.ReflectionUtils;

import java.lang.reflect.Method;

public class MediaRecorderReflector extends ReflectionUtils {
	private static Method setAudioSamplingRateMethod = findMethod(MediaRecorder.class, "setAudioSamplingRate", int.class);
	
	/**
	 * If the method was not found, invokeMethod logs and the call does nothing.
	 */
	public static void setAudioSamplingRate(MediaRecorder recorder, int samplingRate){
		invokeMethod(setAudioSamplingRateMethod, recorder, samplingRate);
	}
}
