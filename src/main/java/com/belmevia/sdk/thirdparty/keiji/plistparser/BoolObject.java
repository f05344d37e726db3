/*
 * A plist true or false value, which PListParser builds from the tag name.
 */
package com.belmevia.sdk.thirdparty.keiji.plistparser;

public class BoolObject extends PListObject {
	private final boolean value;

	public BoolObject(boolean value) {
		this.value = value;
	}

	public boolean getBool() {
		return value;
	}
}
