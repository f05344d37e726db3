package com.belmevia.sdk.pub.common;

/**
 * Rotation of a video frame in steps of 90 degrees.
 */
public enum SCRotation {
	Rotation_0(0), Rotation_90(90), Rotation_180(180), Rotation_270(270);

	private final int _degrees;

	SCRotation(int degrees) {
		_degrees = degrees;
	}

	public int asInt() {
		return _degrees;
	}

	/**
	 * Any angle is taken modulo 360 and rounded down to a step of 90.
	 */
	public static SCRotation create(int degrees) {
		return values()[((degrees % 360 + 360) % 360) / 90];
	}
}
