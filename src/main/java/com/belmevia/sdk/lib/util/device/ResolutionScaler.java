package com.belmevia.sdk.lib.util.device;

/**
 * Video bitrate (kbit/s, as the VP8 encoder takes it) derived from the frame size: the pixel count times
 * a scale, the small one up to 320x240, the medium one up to 640x480, else the default one.
 */
public class ResolutionScaler {

	public static final float smallScale = 0.0026f;
	public static final float mediumScale = 0.0016f;
	public static final float defaultScale = 0.0013f;

	public static int getScaledSize(int width, int height) {
		final long area = (long) width * height;
		final float scale = area <= 320 * 240 ? smallScale : area <= 640 * 480 ? mediumScale : defaultScale;
		return (int) (area * scale);
	}
}
