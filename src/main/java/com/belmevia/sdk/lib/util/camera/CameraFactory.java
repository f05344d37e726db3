package com.belmevia.sdk.lib.util.camera;

/**
 * Package-private. GlobalCam.getInstance() builds its singleton through createGlobalCam().
 */
class CameraFactory {
	
	/**
	 * Creates a new GlobalCam instance.
	 */
	public static GlobalCam createGlobalCam() {
		return new GlobalCam();
	}
	
}
