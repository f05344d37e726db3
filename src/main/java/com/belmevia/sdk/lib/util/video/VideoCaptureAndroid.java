/*
 * Wraps a camera that the constructor opens. startCapture sets the size and frame rate, routes the
 * preview into an offscreen SurfaceTexture and passes frames to the callback through buffers;
 * stopCapture undoes that; destroy also releases the camera. The start and stop methods
 * synchronize on the instance.
 */
package com.belmevia.sdk.lib.util.video;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/** One opened camera that delivers preview frames into callback buffers. */
public class VideoCaptureAndroid {

	public static class CameraInfo {
		public int cameraId;
		public String uniqueName;
		public int facing;
	}

	private final CameraInfo cameraInfo = new CameraInfo();
	private Camera camera;
	private SurfaceTexture texture;
	private CaptureCapability currentCapability;
	private boolean capturing;

	public VideoCaptureAndroid(int cameraId, String uniqueName) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		cameraInfo.cameraId = cameraId;
		cameraInfo.uniqueName = uniqueName;
		cameraInfo.facing = info.facing;
		camera = Camera.open(cameraId);
	}

	public static void destroy(VideoCaptureAndroid capture) {
		if (capture == null)
			return;
		capture.stopCapture();
		if (capture.camera != null)
			capture.camera.release();
		capture.camera = null;
	}

	public CameraInfo getCameraInfo() {
		return cameraInfo;
	}

	public Camera getCamera() {
		return camera;
	}

	public CaptureCapability getCurrentCapability() {
		return currentCapability;
	}

	public boolean isCapturing() {
		return capturing;
	}

	public synchronized void startCapture(Camera.PreviewCallback callback, int width, int height, int frameRate) throws java.io.IOException {
		Camera.Parameters params = camera.getParameters();
		params.setPreviewSize(width, height);
		params.setPreviewFrameRate(frameRate);
		camera.setParameters(params);
		// The camera needs a preview target before startPreview, and this texture provides one
		// without a view.
		texture = new SurfaceTexture(0);
		camera.setPreviewTexture(texture);
		// One buffer of width*height*3/2 bytes holds a frame in the default NV21 format, e.g.
		// 460800 for 640x480; callers return buffers through addCallbackBuffer, or later frames
		// are dropped.
		camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
		camera.setPreviewCallbackWithBuffer(callback);
		camera.startPreview();
		currentCapability = new CaptureCapability(width, height);
		capturing = true;
	}

	public synchronized void stopCapture() {
		if (camera != null && capturing) {
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
		}
		// The texture is released and nulled even when no capture ran, so a second call finds
		// nothing to do.
		if (texture != null)
			texture.release();
		texture = null;
		capturing = false;
	}

	public void addCallbackBuffer(byte[] buffer) {
		if (camera != null)
			camera.addCallbackBuffer(buffer);
	}
}
