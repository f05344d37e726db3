/*
 * Assertion entry points; the one-argument form passes a null message on.
 */
package com.tallanix.mobile.android.util;

public class Debug {
	public static void ensure(final boolean condition) {
		ensure(condition, null);
	}

	public static void ensure(final boolean condition, final String message) {
	}

}
