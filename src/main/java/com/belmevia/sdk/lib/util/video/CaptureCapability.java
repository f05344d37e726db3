package com.belmevia.sdk.lib.util.video;

/** One preview size a camera offers. */
public class CaptureCapability {
	public int width;
	public int height;

	public CaptureCapability(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
