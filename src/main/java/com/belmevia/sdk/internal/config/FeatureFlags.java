package com.belmevia.sdk.internal.config;

/** Switches of optional SDK features; analytics calls go to the analytics provider only while enabled. */
public final class FeatureFlags {

	public static boolean analyticsEnabled = true;

	private FeatureFlags() {
	}
}
