package com.belmevia.sdk.lib.util.device;

/** Rotations as degrees (0, 90, 180, 270) and as quarter-turn indexes (0..3). */
public class RotationUtils {

	public static int degreesToIndex(int degrees) {
		return ((degrees % 360 + 360) % 360) / 90;
	}

	public static int indexToDegrees(int index) {
		return ((index % 4 + 4) % 4) * 90;
	}
}
