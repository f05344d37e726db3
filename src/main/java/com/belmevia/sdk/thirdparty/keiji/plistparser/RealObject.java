/*
 * A plist real, parsed by PListParser with Double.parseDouble into a double.
 */
package com.belmevia.sdk.thirdparty.keiji.plistparser;

public class RealObject extends PListObject {
	private final double value;

	public RealObject(double value) {
		this.value = value;
	}

	public double getReal() {
		return value;
	}
}
