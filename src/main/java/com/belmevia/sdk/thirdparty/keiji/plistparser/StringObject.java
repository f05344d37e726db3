/*
 * A plist string. PListParser also returns one, with the trimmed text, for any tag it does not
 * recognise.
 */
package com.belmevia.sdk.thirdparty.keiji.plistparser;

public class StringObject extends PListObject {
	private final String value;

	public StringObject(String value) {
		this.value = value;
	}

	public String getString() {
		return value;
	}
}
