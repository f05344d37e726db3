/*
 * Bit-mask helpers: test with AND, set with OR, clear with AND-NOT; isSet is true if any bit of
 * flag is present.
 */
package com.tallanix.mobile.android.util;

public class Flags {
	public static boolean isSet(final int flags, final int flag) {
		return (flags & flag) != 0;
	}
	public static int set(final int flags, final int flag) {
		return flags | flag;
	}
	public static int unset(final int flags, final int flag) {
		return flags & ~flag;
	}
}
