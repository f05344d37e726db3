package com.belmevia.lib.androidlog;

/** Text of a log message argument. */
final class Strings {

	private Strings() {
	}

	static String toString(Object o) {
		return o == null ? "" : o.toString();
	}
}
