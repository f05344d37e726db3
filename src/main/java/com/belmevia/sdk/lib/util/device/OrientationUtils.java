package com.belmevia.sdk.lib.util.device;

/** Device rotation read from the gravity vector of the accelerometer (x to the right, y up the screen). */
public class OrientationUtils {

	public enum Rotation {
		ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270;

		/** The rotation a quarter turn further counter-clockwise. */
		public Rotation counterClockwise() {
			return values()[(ordinal() + 1) % 4];
		}
	}

	public static Rotation getRotationFromGravity(float[] values) {
		float x = values[0], y = values[1];
		if (Math.abs(x) > Math.abs(y))
			return x > 0 ? Rotation.ROTATION_90 : Rotation.ROTATION_270;
		return y >= 0 ? Rotation.ROTATION_0 : Rotation.ROTATION_180;
	}
}
