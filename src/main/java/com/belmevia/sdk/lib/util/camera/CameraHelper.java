package com.belmevia.sdk.lib.util.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

public class CameraHelper {

	private final CameraBackend backend;

	/** Camera feature information */
	public interface CameraBackend {
		int getCameraCount();

		Camera openCamera(int cameraId);

		void readCameraInfo(int cameraId, CameraInfo cameraInfo);
	}

	/** Selects between the legacy and modern API implementations. */
	public CameraHelper(Context context) {
		// Camera ids and camera info exist only from API 9 (GINGERBREAD). Older devices get the
		// single-camera backend.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			backend = new ModernCameraBackend();
		} else {
			backend = new LegacyCameraBackend(context);
		}
	}

	/** Get number of cameras on a device */
	public int getCameraCount() {
		return backend.getCameraCount();
	}

	/** Open a camera. */
	public Camera openCamera(int cameraId) {
		return backend.openCamera(cameraId);
	}

	/** Read camera facing and orientation information. */
	public void readCameraInfo(int cameraId, CameraInfo cameraInfo) {
		backend.readCameraInfo(cameraId, cameraInfo);
	}

	/**
	 * The display orientation needed in order for the Camera#startPreview()
	 * image to be shown to the user upright when the display is rotated by the
	 * specified amount from its native orientation.
	 */
	public int getDisplayOrientation(Activity activity, int cameraId) {
		// Unknown rotation values fall through and leave displayRotation at 0.
		int displayRotationIndex = activity.getWindowManager().getDefaultDisplay()
				.getRotation(); // Belongs to Surface.ROTATION_* values.
		int displayRotation = 0; // rotation in degrees
		switch (displayRotationIndex) {
		case Surface.ROTATION_0:
			displayRotation = 0;
			break;

		case Surface.ROTATION_90:
			displayRotation = 90;
			break;

		case Surface.ROTATION_180:
			displayRotation = 180;
			break;

		case Surface.ROTATION_270:
			displayRotation = 270;
			break;
		}
		CameraInfo cameraInfo = new CameraInfo();
		readCameraInfo(cameraId, cameraInfo);
		// Front cameras are mirrored, so the display rotation is added. Example: orientation 270
		// and display 90 gives 0.
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (cameraInfo.orientation + displayRotation) % 360;
		} else {
			// Adding 360 keeps the result non-negative, because Java % keeps the sign of the left
			// operand. Example: orientation 90 and display 270 gives 180.
			return (cameraInfo.orientation - displayRotation + 360) % 360;
		}
	}

	public static class CameraInfo {
		public int facing, orientation;
	}
}
