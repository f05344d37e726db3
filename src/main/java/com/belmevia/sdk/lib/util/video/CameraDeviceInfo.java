/*
 * Lists cameras through the android.hardware.Camera API and identifies each by the string
 * getDeviceName builds; the other methods map such a string back to a camera id by its "Camera N,"
 * prefix. Nothing is cached, so every call queries the camera info again. getCapabilities opens
 * the camera briefly to read its preview sizes, and getSupportedResolutions converts them.
 */
package com.belmevia.sdk.lib.util.video;

import android.content.Context;
import android.hardware.Camera;

import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;

/** The cameras of the device, named "Camera N, Facing F, Orientation O", with their preview sizes. */
public class CameraDeviceInfo {

	public static CameraDeviceInfo create(Context context) {
		return new CameraDeviceInfo();
	}

	public int getNumberOfDevices() {
		return Camera.getNumberOfCameras();
	}

	public String getDeviceName(int id) {
		// An out-of-range id gives null instead of reaching getCameraInfo.
		if (id < 0 || id >= getNumberOfDevices())
			return null;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		return "Camera " + id + ", Facing " + (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
				+ ", Orientation " + info.orientation;
	}

	static int getCameraId(String uniqueName) {
		for (int i = 0; uniqueName != null && i < Camera.getNumberOfCameras(); i++) {
			// The trailing comma keeps "Camera 1," from matching a name that starts with "Camera
			// 10,".
			if (uniqueName.startsWith("Camera " + i + ","))
				return i;
		}
		// -1 stands for a null name or a name that matches no camera.
		return -1;
	}

	private Camera.CameraInfo getInfo(String uniqueName) {
		int id = getCameraId(uniqueName);
		if (id < 0)
			return null;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		return info;
	}

	public int getOrientation(String uniqueName) {
		Camera.CameraInfo info = getInfo(uniqueName);
		// A name that matches no camera yields orientation 0.
		return info == null ? 0 : info.orientation;
	}

	public boolean isFrontFacing(String uniqueName) {
		Camera.CameraInfo info = getInfo(uniqueName);
		return info != null && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public CaptureCapability[] getCapabilities(String uniqueName) {
		int id = getCameraId(uniqueName);
		if (id < 0)
			return null;
		Camera camera = null;
		try {
			// Opening fails when another client holds the camera; the RuntimeException then gives
			// null, and finally releases any camera that did open.
			camera = Camera.open(id);
			java.util.List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
			CaptureCapability[] caps = new CaptureCapability[sizes.size()];
			for (int i = 0; i < caps.length; i++)
				caps[i] = new CaptureCapability(sizes.get(i).width, sizes.get(i).height);
			return caps;
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (camera != null)
				camera.release();
		}
	}

	public SCResolutionList getSupportedResolutions(String uniqueName) {
		CaptureCapability[] caps = getCapabilities(uniqueName);
		if (caps == null)
			return null;
		SCResolutionList list = new SCResolutionList(caps.length);
		for (CaptureCapability cap : caps)
			list.add(new SCResolution(cap.width, cap.height));
		return list;
	}

	public VideoCaptureAndroid allocateCamera(int id, long context, String uniqueName) {
		int cameraId = getCameraId(uniqueName);
		// A name that matches no camera gives null; otherwise construction opens the camera, and
		// VideoCaptureAndroid.destroy releases it.
		return cameraId < 0 ? null : new VideoCaptureAndroid(cameraId, uniqueName);
	}
}
