package com.belmevia.sdk.pub.util;

import android.util.Pair;

/** A pair of strings; either may be null. */
public class StringPair extends Pair<String, String> {

	public StringPair(String first, String second) {
		super(first, second);
	}

	public String first() {
		return first;
	}

	public String second() {
		return second;
	}
}
