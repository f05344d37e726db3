package com.belmevia.sdk.internal.config;

/**
 * Switches of the audio stack.
 */
public final class StackConfig {

	/** Calls capture through the native audio library when it is loaded. */
	public static boolean nativeCaptureEnabled = true;

	private StackConfig() {
	}
}
