/*
 * Wraps one camera capture obtained from CameraDeviceInfo and shares it through a lazily created
 * instance from getInstance(). Starting a capture allocates or reuses a VideoCaptureAndroid, feeds
 * its frames into a single PreviewCallbackDispatcher that collects every registered callback, and
 * then tries to start face detection. Switching cameras releases the capture, starts the new one
 * and puts the saved callbacks back, posting SCCamSwitchEvent at each stage and notifying
 * Observable observers. Orientation comes from the cached CamOrientation in getRotation(), which
 * orientationDirty forces to recompute. camToDeviceRotation is derived from that orientation by
 * updateCamToDeviceRotation() or getCameraDisplayOrientation().
 */
package com.belmevia.sdk.lib.util.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.device.DeviceExtra;
import com.belmevia.sdk.lib.util.device.RotationUtils;
import com.belmevia.sdk.lib.util.video.CameraDeviceInfo;
import com.belmevia.sdk.lib.util.video.CaptureCapability;
import com.belmevia.sdk.lib.util.video.VideoCaptureAndroid;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.events.SCCamSwitchEvent;
import com.belmevia.sdk.pub.storage.SCCamStateStore;
import com.belmevia.sdk.pub.video.CamOrientation;
import com.belmevia.sdk.pub.video.PreviewCallbackDispatcher;
import com.belmevia.sdk.pub.video.SCFaceDetectionHandler;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.Observable;
import java.util.Set;

public class GlobalCam extends Observable {

	/**
	 * Null until startCaptureNotifying() allocates a device, and set back to null by
	 * destroyCapture(); most getters return a default value such as 0, -1 or null while it is
	 * null.
	 */
	private VideoCaptureAndroid capture;
	private CamOrientation orientation;

	private final CameraDeviceInfo deviceInfo;

	/**
	 * Assigned by getInstance() on its first call; if creation throws, it stays null and the next
	 * call tries again.
	 */
	private static GlobalCam instance;
	/**
	 * A rotation index from RotationUtils.degreesToIndex(); -1 means no value has been computed
	 * yet or the last computation failed.
	 */
	private int camToDeviceRotation = -1;
	/**
	 * The rate given to the last startCaptureNotifying() call; startCaptureByIndex() reuses it
	 * because its callers pass no rate of their own.
	 */
	private int frameRate;

	/**
	 * Prevents startFaceDetection() from starting detection twice on the same camera;
	 * stopCapture() and destroyCapture() clear it so that the next start can begin detection
	 * again.
	 */
	private boolean faceDetectionActive = false;

	private final PreviewCallbackDispatcher previewDispatcher = new PreviewCallbackDispatcher();

	/**
	 * Typed as Object; setFaceDetectionListener() stores only null or a
	 * Camera.FaceDetectionListener here.
	 */
	private Object faceDetectionListener = null;
	/**
	 * When true, the next getRotation() call rebuilds the cached orientation; each start and each
	 * switch sets it.
	 */
	private boolean orientationDirty = true;

	public static GlobalCam getInstance() {
		if (instance == null) {
			try {
				instance = CameraFactory.createGlobalCam();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private boolean startFaceDetection() {
		// getMaxDetectedFaces() reads the camera parameters, so this check needs the capture and
		// its camera info to be present, and the isCapturing() test ahead of it makes sure of
		// that.
		if (previewDispatcher.isFaceDetectionEnabled() && isCapturing() && this.deviceInfo != null
				&& capture.getCameraInfo() != null && getMaxDetectedFaces() != 0
				&& DeviceExtra.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			// Face detection is started only once per capture; while the flag is set, the method
			// returns false without touching the camera.
			if (!faceDetectionActive) {
				try {
					Ln.d("fc_globalcam", "GlobalCam.startFaceDetection() - start face detection - listener: %s",
							faceDetectionListener);
					if (capture.getCamera().getParameters().getMaxNumDetectedFaces() > 0) {
						// setFaceDetectionListener() only stores listeners of this type, so the
						// cast holds. Any exception is swallowed and the method returns false.
						capture.getCamera().setFaceDetectionListener((Camera.FaceDetectionListener) faceDetectionListener);
						capture.getCamera().startFaceDetection();
						faceDetectionActive = true;
						return true;
					} else {
						Ln.w("fc_globalcam",
								"* * * Warning: GlobalCam.startFaceDetection() - Face Detection API not supported for this device!");
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public PreviewCallbackDispatcher getPreviewCallbackDispatcher() {
		return previewDispatcher;
	}

	/**
	 * deviceInfo may be null; every method that uses it checks for this and treats null as no
	 * cameras, no name or no resolutions.
	 */
	public GlobalCam() {
		Ln.d("fc_globalcam", "GlobalCam.GlobalCam()...");
		deviceInfo = CameraDeviceInfo.create(C2CallSdk.instance().getContext());
		Ln.d("fc_globalcam", "GlobalCam.GlobalCam()... - done.");
	}

	public synchronized int getCameraCount() {
		if (this.deviceInfo == null)
			return 0;
		return this.deviceInfo.getNumberOfDevices();
	}

	/**
	 * Returns 0 with no capture. Otherwise it returns the cached value, which is -1 until
	 * updateCamToDeviceRotation() or getCameraDisplayOrientation() sets it.
	 */
	public synchronized int getCamToDeviceRotation() {
		if (capture == null) {
			Ln.d("fc_globalcam", "GlobalCam.getCamToDeviceRotation - capture is null!");
			return 0;
		} else {
			return camToDeviceRotation;
		}
	}

	public CamOrientation getCameraRotation() {
		Ln.d("fc_globalcam", "GlobalCam.getCameraRotation()");
		// Without a capture, or with a capture that has no name, the result is a default
		// CamOrientation that carries no rotation or facing values from the device.
		if (capture == null || this.deviceInfo == null) {
			return new CamOrientation();
		}
		CamOrientation orientation = new CamOrientation();
		String uniqueName = getCurrentCameraName();
		Ln.d("fc_globalcam", "GlobalCam.getCameraRotation() - current name: %s", uniqueName);
		if (uniqueName == null) {
			return orientation;
		}
		orientation.rotation = this.deviceInfo.getOrientation(uniqueName);
		orientation.isFrontFacing = this.deviceInfo.isFrontFacing(uniqueName);

		return orientation;
	}

	public synchronized int getCurrentCameraId() {
		if (capture == null || capture.getCameraInfo() == null)
			return -1;
		return this.capture.getCameraInfo().cameraId;
	}

	public String getCurrentCameraName() {
		if (capture == null || this.deviceInfo == null || capture.getCameraInfo() == null) {
			return null;
		}

		return this.capture.getCameraInfo().uniqueName;
	}

	/**
	 * Returns 0 without a capture or its info; startFaceDetection() treats 0 as no face detection.
	 */
	public synchronized int getMaxDetectedFaces() {
		if (this.deviceInfo == null || capture == null || capture.getCameraInfo() == null) {
			return 0;
		} else {
			return capture.getCamera().getParameters().getMaxNumDetectedFaces();
		}
	}

	public SCResolution getResolution() {
		if (capture == null) {
			Ln.d("fc_globalcam", "GlobalCam.getResolution() - capture is null!");
			return null;
		}

		CaptureCapability cap = capture.getCurrentCapability();

		if (cap == null) {
			Ln.d("fc_globalcam", "GlobalCam.getResolution() - CaptureCapabilityAndroid is null!");
			return null;
		}
		return new SCResolution(cap.width, cap.height);
	}

	public CamOrientation getRotation() {
		try {
			if (this.deviceInfo == null) {
				Ln.d("fc_globalcam", "GlobalCam.getRotation - capture is null!");
				return null;
			} else if (orientation == null || orientationDirty) {
				orientation = getCameraRotation();
				int degrees = RotationUtils.indexToDegrees(getRotationOffset());
				orientation.rotation += degrees;
				orientationDirty = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return orientation;
	}

	public synchronized SCResolutionList getSupportedResolutions() {
		// Passing -1 selects the current camera, or device 1 when none is active.
		return getSupportedResolutionsById(-1);
	}

	public boolean isCapturing() {
		return capture != null && capture.isCapturing();
	}

	public synchronized boolean releaseCapture() {
		// The result of stopCapture() is ignored here; only destroyCapture() decides what is
		// returned.
		try {
			stopCapture();
			return destroyCapture();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public synchronized boolean stopCapture() {
		try {
			Ln.d("fc_globalcam", "GlobalCam.stopCapture");
			if (capture != null)
				capture.stopCapture();
			faceDetectionActive = false;

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void addPreviewCallback(Camera.PreviewCallback cb) {
		previewDispatcher.add(cb);
	}

	public void removePreviewCallback(Camera.PreviewCallback cb) {
		previewDispatcher.remove(cb);
	}

	public synchronized boolean startCaptureByIndex(Camera.PreviewCallback cb, int id, int cap_idx) {
		Ln.d("fc_globalcam", "GlobalCam.startCapture() - id: %d, capIdx: %d", id, cap_idx);
		if (this.deviceInfo == null) {
			Ln.d("fc_globalcam", "GlobalCam.startCapture - deviceInfo is null!");
			return false;
		}
		String name = this.deviceInfo.getDeviceName(id);
		if (name == null) {
			Ln.d("fc_globalcam", "GlobalCam.startCapture() - camera name is null!");
			return false;
		}

		CaptureCapability[] caps = this.deviceInfo.getCapabilities(name);
		if (caps == null) {
			Ln.d("fc_globalcam", "GlobalCam.startCapture() - CaptureCapabilityAndroid is null!");
			return false;
		}

		// The index is clamped to the last capability: with 5 capabilities, cap_idx 9 picks index
		// 4.
		CaptureCapability cap = caps[Math.min(caps.length - 1, cap_idx)];
		// The stored frame rate is reused, and observers are not notified.
		return startCaptureNotifying(cb, id, cap.width,
				cap.height, frameRate, false);
	}

	/**
	 * Returns true on both paths; on the async path the new thread runs releaseCapture(), which
	 * waits for this object's lock.
	 */
	public synchronized boolean releaseCaptureAsync(boolean aSync) {
		if (!aSync) {
			releaseCapture();
		} else {
			Thread t = new Thread() {
				public void run() {
					releaseCapture();
				}
			};
			t.start();
		}
		return true;
	}

	public synchronized int updateCamToDeviceRotation(int orientation) {
		try {
			if (this.deviceInfo == null) {
				Ln.d("fc_globalcam", "GlobalCam.updateCamToDeviceRotation - capture is null!");
				return -1;
			} else {
				// Cleared first so that a missing orientation leaves -1 instead of an older value.
				camToDeviceRotation = -1;
				CamOrientation camOrientation = getRotation();
				if (camOrientation == null) {
					Ln.d("fc_globalcam",
							"*** Error: handleRotationForVideoSlave() - Cam has no orientation (is it initilizaed?)");
					camToDeviceRotation = -1;
					return -1;
				} else {
					Ln.e("fc_globalcam", "----- CAM Rotation: " + camOrientation.rotation + " / "
							+ camOrientation.isFrontFacing);
					int degrees = RotationUtils.indexToDegrees(orientation);

					Ln.e("fc_trace_1",
							"GlobalCam.updateCamToDeviceRotation() - camRot: %d, deviceRot: %d, isFront: %b, degress: %d",
							camOrientation.rotation, orientation, camOrientation.isFrontFacing, degrees);

					// Front example: camera rotation 270 and device degrees 90 give (270+90)%360 =
					// 0. Back example: rotation 90 and degrees 0 give (90-0+360)%360 = 90 and then
					// (360-90)%360 = 270, so for back cameras the angle is negated.
					if (camOrientation.isFrontFacing) {
						degrees = ((camOrientation.rotation) + degrees) % 360;
					} else {
						degrees = (360 - ((camOrientation.rotation) - degrees + 360) % 360) % 360;
					}
					Ln.e("fc_trace_1", "GlobalCam.updateCamToDeviceRotation() - ... --> degress: %d", degrees);
					camToDeviceRotation = RotationUtils.degreesToIndex(degrees);
					return camToDeviceRotation;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return camToDeviceRotation;
		}
	}

	public synchronized boolean switchResolution(int cap_idx) {
		// If the capture is still allocated after stopping, startCaptureNotifying() finds the same
		// camera id and reuses the device with the new size.
		if (!stopCapture()) {
			Ln.w("fc_globalcam", "* * * Warning: GlobalCam.switchResolution() - stopping capture failed!");
			return false;
		} else if (capture == null || capture.getCameraInfo() == null) {
			return false;
		} else {
			return startCaptureByIndex(previewDispatcher, capture.getCameraInfo().cameraId, cap_idx);
		}
	}

	/**
	 * Needs an allocated capture, since it sets the display orientation on the capture's camera.
	 * Front example: rotation 270 and display 90 give result 0, which the camera receives and
	 * which sets camToDeviceRotation; the returned value is mirrored 0 plus 180, which is 180.
	 * Back example: rotation 90 and display 0 give 90 for both.
	 */
	public int getCameraDisplayOrientation(Activity activity) {
		CamOrientation orientation = getCameraRotation();
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result;
		if (orientation.isFrontFacing) {
			result = ( orientation.rotation + degrees) % 360;
		} else { // back-facing
			result = (orientation.rotation - degrees + 360) % 360;
		}
		camToDeviceRotation = RotationUtils.degreesToIndex(result);

		int mirrored;
		int ret = 0;
		if (orientation.isFrontFacing) {
			mirrored = (360 - (orientation.rotation + degrees) % 360) % 360; // compensate the mirror
			ret = (mirrored + 180) % 360;
		} else { // back-facing
			mirrored = (orientation.rotation - degrees + 360) % 360;
			ret = mirrored;
		}

		Ln.e("fc_tmp", "getCameraDisplayOrientation(" + ret + " = " + degrees + " / " + orientation.rotation + " / " + mirrored + " / " + result + ")" );
		capture.getCamera().setDisplayOrientation(result);
		return ret;
	}

	public synchronized boolean startCapture(Camera.PreviewCallback cb, int id, int width, int height, int frameRate) {
		return startCaptureNotifying(cb, id, width, height, frameRate, true);
	}

	public synchronized boolean startCaptureNotifying(Camera.PreviewCallback cb, int id, int width, int height, int frameRate,
			boolean notify) {
		try {
			// if a capture is already running, it is re-used and only the callback is added
			if (isCapturing()) {
				Ln.d("fc_globalcam",
						"GlobalCam.startCapture() - capturing is already active -> only add the callback!");

				previewDispatcher.add(cb);
				return true;
			}

			// The id is clamped to the last camera: with 2 cameras, id 5 becomes 1.
			int camId = Math.min(id, getCameraCount() - 1);

			Ln.d("fc_globalcam", "GlobalCam.startCapture() - id: %d (%d), res: %dx%d", camId, getCurrentCameraId(), width,
					height);

			// The callback is registered before allocation, so it stays in the dispatcher even if
			// no device is allocated.
			addPreviewCallback(cb);
			this.frameRate = frameRate;
			String uniqueName = deviceInfo.getDeviceName(camId);
			Ln.d("fc_globalcam", "GlobalCam.startCapture() - device unique name: " + uniqueName);

			// A new device is allocated only when there is none or the requested id differs from
			// the current one; otherwise the stopped device is restarted.
			if (capture == null || (getCurrentCameraId() != camId)) {
				Ln.d("fc_globalcam", "GlobalCam.startCapture() -- allocate new CaptureDevice(before): %s", capture);

				capture = deviceInfo.allocateCamera(camId, 0L, uniqueName);

				if (capture != null && capture.getCameraInfo() != null) {
					Ln.d("fc_globalcam", "GlobalCam.startCapture() -- allocate new CaptureDevice(after): facing: %d - %s", capture.getCameraInfo().facing,
							capture);
				}
			}
			else {
				Ln.d("fc_globalcam", "GlobalCam.startCapture() -- reusing existing CaptureDevice: %s", capture);
			}

			Ln.d("fc_globalcam", "GlobalCam.startCapture() - allocate done: " + capture);

			// When allocation gives null, nothing starts, but the method still reports true.
			if (capture != null) {
				capture.startCapture(previewDispatcher, width, height, frameRate);
				startFaceDetection();
			}

			// Forces getRotation() to recompute for the camera now in use.
			this.orientationDirty = true;

			// startCapture() passes true here; startCaptureByIndex() passes false, and switchCam()
			// notifies by itself after it restores the callbacks.
			if (notify) {
				setChanged();
				notifyObservers();
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Works only while capturing. The inner callback restarts the preview, because an Android
	 * camera stops its preview after taking a picture.
	 */
	public boolean captureImage(final Camera.PictureCallback pictureCallback) {
		Ln.e("fc_globalcam", "GlobalCam.captureImage()");
		if (!isCapturing()) {
			Ln.e("fc_globalcam", "GlobalCam.captureImage : Capture not active");
			return false;
		}

		try {
			capture.getCamera().takePicture(null, null, new Camera.PictureCallback() {

				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					Ln.e("fc_globalcam", "GlobalCam.onPictureTaken!");
					if (pictureCallback != null) {
						pictureCallback.onPictureTaken(data, camera);
					}
					capture.getCamera().startPreview();
				}
			});
		} catch (RuntimeException e) {
			Ln.e("fc_globalcam", "GlobalCam.takePicture", e);
			return false;
		}
		return true;
	}

	public void enableFaceDetection(boolean enabled) {
		previewDispatcher.enableFaceDetection(enabled);
	}

	/**
	 * Null only clears the stored listener and does not stop detection that is already running.
	 * Below ICE_CREAM_SANDWICH the call returns false; a wrong type throws
	 * IllegalArgumentException.
	 */
	public boolean setFaceDetectionListener(Object listener) {
		if(listener == null) {
			faceDetectionListener = null;
			return true;
		}
		
		if (DeviceExtra.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return false;
		}

		if (!(listener instanceof Camera.FaceDetectionListener)) {
			throw new IllegalArgumentException("listener must be of type Camera.FaceDetectionListener, " + 
					"but is of type " + listener.getClass());
		}

		faceDetectionListener = listener;
		startFaceDetection();
		return true;
	}
	
	public void setCustomFaceDetector(SCFaceDetectionHandler<?> detector, boolean useFiltering) {
		previewDispatcher.setCustomFaceDetector(detector, useFiltering);
	}

	/**
	 * The order is: clear callbacks, destroy the device, then drop the listener and the active
	 * flag; the next start therefore needs new callbacks and a new listener.
	 */
	public synchronized boolean destroyCapture() {
		try {
			previewDispatcher.clear();
			Ln.d("fc_globalcam", "GlobalCam.destroyCapture - delete...");
			VideoCaptureAndroid.destroy(capture);
			capture = null;
			this.faceDetectionListener = null;
			faceDetectionActive = false;
			Ln.d("fc_globalcam", "GlobalCam.destroyCapture - delete... - done.");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Without a capture, the buffer is dropped and only a log line is written.
	 */
	public void addCallbackBuffer(byte[] buffer) {
		if (capture == null) {
			Ln.d("fc_globalcam", "----- addCallbackBuffer() - cam is not initialized -> this buffer is thrown away!");
			return;
		}

		try {
			capture.addCallbackBuffer(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A negative id means the current camera; if there is none, the name of device 1 is used
	 * instead. An unknown name results in null.
	 */
	public synchronized SCResolutionList getSupportedResolutionsById(int camId) {
		Ln.d("fc_globalcam", "getSupportedResolutions() - id: %d", camId);
		SCResolutionList ret = null;
		if (this.deviceInfo == null) {
			return ret;
		}
		String uniqueName = null;
		if (camId < 0) {
			uniqueName = getCurrentCameraName();
			Ln.d("fc_globalcam", "getSupportedResolutions() - id: %d, current unique name: : %s", camId, uniqueName);
			if (uniqueName == null) {
				uniqueName = deviceInfo.getDeviceName(1);

				Ln.d("fc_globalcam", "getSupportedResolutions() - id: %d, current unique name of device 1: : %s", camId,
						uniqueName);
			}
		} else {
			uniqueName = this.deviceInfo.getDeviceName(camId);
			Ln.d("fc_globalcam", "getSupportedResolutions() - unique name of %d: %s", camId, uniqueName);
		}
		if (uniqueName != null) {
			ret = this.deviceInfo.getSupportedResolutions(uniqueName);
		}

		return ret;
	}

	public void rotateClockwise(Activity activity) {
		rotateCamera(activity, 90, true);
	}
	
	/**
	 * Example: offset 0 and degree 90 give (0 + 90/90) % 4 = 1, and rotation 270 becomes
	 * (270+90)%360 = 0.
	 */
	public void rotateCamera(Activity activity, int degree, boolean save) {
		if(activity == null) { 
			return;
		}
		
		int offset = getRotationOffset();
		
		Ln.e("fc_globalcam", "GlobalCam.rotateClockwise() - degree: %d, save: %b, offset: %d, save: %b", degree, save, offset, save);

		// getRotation() returns the cached object, so the change made to its rotation stays in
		// effect until orientationDirty is set again, and updateCamToDeviceRotation() reads it
		// back.
		orientation = getRotation();

		orientation.rotation = (orientation.rotation + degree) % 360;
		offset = (offset + (degree / 90)) % 4; 

		int deviceRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		Ln.e("fc_globalcam", "GlobalCam.rotateClockwise() - orientation: %s, rotation: %d, offset: %d, deviceRotation: %d", orientation, orientation.rotation,  offset, deviceRotation);
		updateCamToDeviceRotation(deviceRotation);
		// The offset is stored per camera id only when save is true.
		if(save) { 
			SCCamStateStore.instance().setRotationOffset(this.getCurrentCameraId(), offset);
		}
	}

	/**
	 * Posts Start first and then validates the id; an invalid id, a failed release or a failed
	 * start each post an error event instead of Finished.
	 */
	public synchronized boolean switchCam(Activity activity, int id, int capIndex) {
		Ln.w("fc_globalcam", "GlobalCam.switchCam() - id: %d", id);
		
		EventBus.getDefault().post(new SCCamSwitchEvent(SCCamSwitchEvent.State.Start, getCurrentCameraId(), id, capIndex));
		

		int camCount = getCameraCount();
		if (id < 0 || this.deviceInfo == null || id > (camCount - 1)) {
			Ln.w("fc_globalcam", "* * * Warning: GlobalCam.switchCam() - invalid param: id: %d, camCount: %d", id, camCount);
			EventBus.getDefault().post(new SCCamSwitchEvent(getCurrentCameraId(), id, "Invalid camera id: " + id));
			return false;
		} else {
			try {
				// The callbacks are copied before the release, because destroyCapture() clears the
				// dispatcher.
				Set<Camera.PreviewCallback> callbacksCopy = previewDispatcher.getCallbacksCopy();
				if (!releaseCapture()) {
					Ln.w("fc_globalcam", "* * * Warning: GlobalCam.switchCam() - stopping capture failed!");
					EventBus.getDefault().post(new SCCamSwitchEvent(getCurrentCameraId(), id, "Releasing camera failed"));
					return false;
				} else {
					EventBus.getDefault().post(new SCCamSwitchEvent(SCCamSwitchEvent.State.Released, getCurrentCameraId(), id, capIndex));

					this.orientationDirty = true;
					boolean ret = startCaptureByIndex(previewDispatcher, id, capIndex);
					if(ret) {
						// Degree 0 with save false only recomputes camToDeviceRotation for the new
						// camera and leaves the rotation and the stored offset unchanged.
						getInstance().rotateCamera(activity, 0, false);
					}
					// The saved callbacks are restored whether or not the new capture started.
					previewDispatcher.addAll(callbacksCopy);
					
					setChanged();
					notifyObservers();

					Ln.w("fc_globalcam", "* * * Warning: GlobalCam.switchCam() - success: %b", ret);
					if(ret) {
						EventBus.getDefault().post(new SCCamSwitchEvent(SCCamSwitchEvent.State.Finished, getCurrentCameraId(), id, capIndex));
					}
					else {
						EventBus.getDefault().post(new SCCamSwitchEvent(getCurrentCameraId(), id, "Starting new camera failed"));	
					}
					return ret;
				}
			} catch (Exception e) {
				e.printStackTrace();
				EventBus.getDefault().post(new SCCamSwitchEvent(getCurrentCameraId(), id, "Unexpected error: " + e.getMessage()));
			}
		}
		return false;
	}
	
	/** No rotation offset is applied. */
	public int getRotationOffset() {
		return 0;
	}
}
