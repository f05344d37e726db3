package com.belmevia.lib.security;

/** String checks of the security code. */
public class Str {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
}
