package com.belmevia.lib.xml;

/** String helpers used by the XML and UI code. */
public class StringExtra {

	public static boolean isNullOrEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/** The value's text without surrounding white space; "" for null. */
	public static String toNiceString(Object value) {
		return value == null ? "" : value.toString().trim();
	}
}
