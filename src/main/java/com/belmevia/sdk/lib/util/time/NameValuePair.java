package com.belmevia.sdk.lib.util.time;

/** A name and its value, e.g. one form parameter of a request. */
public class NameValuePair<N, V> {
	public final N name;
	public final V value;

	public NameValuePair(N name, V value) {
		this.name = name;
		this.value = value;
	}
}
