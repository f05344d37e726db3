package com.belmevia.sdk.internal.config;

/**
 * Build switches of the SDK.
 */
public class CompileTimeCondition {
	/**
	 * The native RTP stack is built in; whether it runs still depends on its library loading.
	 */
	public static final boolean NATIVE_RTP_ENABLED = true;
}
