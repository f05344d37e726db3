/*
 * Fans each camera preview frame out to the registered preview callbacks, then runs optional face
 * detection on it, and finally hands the buffer back to the camera. onPreviewFrame is the entry
 * point and holds the instance lock while it walks the callback set; add, remove, clear and the
 * copy method take the same lock. The face detection state (the enable flag and the custom
 * detector holder) is written without that lock, and onFaceDetection reads each value once per
 * frame. A frame counter shared across calls limits how often the diagnostic line is logged.
 */
package com.belmevia.sdk.pub.video;

import android.hardware.Camera;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.pub.facade.SCMediaFacade;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PreviewCallbackDispatcher implements Camera.PreviewCallback {

    /**
     * Pairs a detector with its force flag so that setCustomFaceDetector swaps both with a single
     * field write.
     */
    private static class CustomFaceDetector{
        CustomFaceDetector(SCFaceDetectionHandler<?> detector, boolean force){
            this.detector = detector;
            this.force = force;
        }
        public SCFaceDetectionHandler<?> detector;
        public boolean force;
    }
	
	private int _frameCount = 0;
    private CustomFaceDetector _customFaceDetector;
    private boolean _isFaceDetectionEnabled;

	public PreviewCallbackDispatcher(){
	}
	
	private void onFaceDetection(byte[] data, Camera camera){
        // True on frames 0, 50, 100 and so on, so the support line is logged once every 50 frames;
        // it is computed before the counter is bumped.
        final boolean traceFps = _frameCount % 50 == 0;
        // Read once into a local so that the null check and the detectFaces call use the same
        // holder, even if setCustomFaceDetector replaces it meanwhile.
        final CustomFaceDetector customFaceDetector = _customFaceDetector;
		if(!_isFaceDetectionEnabled ||  customFaceDetector == null){
			// The counter still advances when detection is off, so the 50-frame log cadence stays
			// tied to real frames.
			_frameCount++;
			return;
		}
        final Camera.Parameters parameters = camera.getParameters();

        // A maximum of zero detectable faces means the camera offers no native face detection.
        final boolean isNativeSupported = parameters.getMaxNumDetectedFaces() > 0;

        if(traceFps)
            Ln.d("fc_video", "PreviewCallbackDispatcher.onFaceDetection() - ... isNativeSupported: %b, forceCustom: %b", isNativeSupported, customFaceDetector.force);

        // Use the custom detector if the camera has no native face detection or it is forced
        if(!isNativeSupported || customFaceDetector.force) {
            final Camera.Size sz = parameters.getPreviewSize();
            // The preview size and the facade's current orientation tell the detector how to read
            // the raw bytes.
            final CamOrientation orientation = SCMediaFacade.instance().getCamOrientation();

            customFaceDetector.detector.detectFaces(data, orientation,sz.width, sz.height);
        }



        _frameCount++;
	}

    public synchronized void add(Camera.PreviewCallback callback) {
		_callbacks.add(callback);
	}

	public synchronized void addAll(Collection<Camera.PreviewCallback> collection){
		_callbacks.addAll(collection);
	}

	public synchronized void clear(){
		_callbacks.clear();
	}

    public void enableFaceDetection(boolean enable){
        _isFaceDetectionEnabled = enable;
    }

	/**
	 * Returns a snapshot taken under the lock, so callers can iterate it without blocking frame
	 * dispatch.
	 */
	public synchronized Set<Camera.PreviewCallback> getCallbacksCopy(){
		return new HashSet<Camera.PreviewCallback>(_callbacks);
	}

    public boolean isFaceDetectionEnabled(){
        return _isFaceDetectionEnabled;
    }
	
	@Override
	public synchronized void onPreviewFrame(byte[] data, Camera camera) {
		// Forwarding depends on capture, but the loop still runs while idle so it can look for a
		// video slave.
		boolean isCapturing = GlobalCam.getInstance().isCapturing();
        boolean isSlave = false;
		for(Camera.PreviewCallback callback : _callbacks){
			// Skips the dispatcher itself if it was registered, because calling it would recurse
			// into this method.
			if(callback != this){
                if(isCapturing)
				    callback.onPreviewFrame(data, camera);
			}

			if(callback instanceof SCVideoSlave){
				isSlave = true;
			}
		}

		// Runs after every callback has seen the frame and before the buffer can be reused by the
		// camera.
		onFaceDetection(data, camera);
			
		// Hand the buffer back to the camera unless a video slave was found
		if(!isSlave) {
			GlobalCam.getInstance().addCallbackBuffer(data);
		}
	}
	
	public synchronized boolean remove(Camera.PreviewCallback callback) {
		return _callbacks.remove(callback);
	}

    public void setCustomFaceDetector(SCFaceDetectionHandler<?> detector, boolean force){
        if(detector != null){
            _customFaceDetector = new CustomFaceDetector(detector, force);
        } else {
            _customFaceDetector = null;
        }
    }

	public synchronized int size() {
		return _callbacks.size();
	}

	/**
	 * Guarded by this instance's monitor; because it is a set, a callback added twice is kept
	 * once.
	 */
	private final Set<Camera.PreviewCallback> _callbacks = new HashSet<Camera.PreviewCallback>();
}
