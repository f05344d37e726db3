/*
 * Backend for devices that have no multi-camera API. It reports one camera when the package
 * manager lists the camera feature and none otherwise, opens the default camera whatever id it
 * gets, and gives fixed info for a back-facing camera at 90 degrees.
 */
package com.belmevia.sdk.lib.util.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class LegacyCameraBackend implements CameraHelper.CameraBackend {
	private final Context context;

	public LegacyCameraBackend(Context context) {
		this.context = context;
	}

	private boolean hasCameraFeature() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	@Override
	public int getCameraCount() {
		return (hasCameraFeature()) ? 1 : 0;
	}

	@Override
	public Camera openCamera(int cameraId) {
		// Ignore the cameraId
		return Camera.open();
	}

	@Override
	public void readCameraInfo(int cameraId, CameraHelper.CameraInfo cameraInfo) {
		cameraInfo.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		cameraInfo.orientation = 90;
	}
}
