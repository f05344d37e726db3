package com.belmevia.sdk.internal.device;

/**
 * What the device's audio path supports.
 */
public final class AudioCapabilities {

	/** Playback may go through the native audio library when it is loaded. */
	public static boolean nativeAudioSupported = true;

	private AudioCapabilities() {
	}
}
