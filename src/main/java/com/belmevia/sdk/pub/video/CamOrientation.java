package com.belmevia.sdk.pub.video;

/**
 * The sensor rotation of the current camera in degrees, and whether it faces the user.
 */
public class CamOrientation {
	public int rotation;
	public boolean isFrontFacing;
}
