/*
 * Three negative int codes, -100 to -102, naming audio-recording failures.
 */
package com.belmevia.sdk.pub.common;

public class SCAudioRecordingError {
	public static int NATIVE_CONTEXT_UNAVAILABLE = -101;
	public static int SIPHANDLER_NOT_INITIALIZED = -100; 
	public static int INVALID_FILE = -102;
}
