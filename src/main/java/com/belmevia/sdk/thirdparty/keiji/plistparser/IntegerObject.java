/*
 * A plist integer, parsed by PListParser with Long.parseLong into a long.
 */
package com.belmevia.sdk.thirdparty.keiji.plistparser;

public class IntegerObject extends PListObject {
	private final long value;

	public IntegerObject(long value) {
		this.value = value;
	}

	public long getInt() {
		return value;
	}
}
