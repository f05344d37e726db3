/*
 * Backend that passes each call on to the static android.hardware.Camera API: the count from
 * getNumberOfCameras(), a camera opened by id, and the facing and orientation copied from a new
 * Camera.CameraInfo into the helper's own CameraInfo.
 */
package com.belmevia.sdk.lib.util.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

public class ModernCameraBackend implements CameraHelper.CameraBackend {

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public Camera openCamera(int cameraId) {
		return Camera.open(cameraId);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void readCameraInfo(int cameraId, CameraHelper.CameraInfo cameraInfo) {
		final Camera.CameraInfo systemCameraInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, systemCameraInfo);
		cameraInfo.facing = systemCameraInfo.facing;
		cameraInfo.orientation = systemCameraInfo.orientation;
	}
}
