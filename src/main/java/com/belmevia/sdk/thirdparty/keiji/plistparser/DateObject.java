/*
 * A plist date value, which PListParser reads as a UTC timestamp.
 */
package com.belmevia.sdk.thirdparty.keiji.plistparser;

public class DateObject extends PListObject {
	private final java.util.Date value;

	public DateObject(java.util.Date value) {
		this.value = value;
	}

	public java.util.Date getDate() {
		return value;
	}
}
