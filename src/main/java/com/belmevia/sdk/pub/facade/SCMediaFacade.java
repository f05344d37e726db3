/*
 * Exposes one process-wide object for call media: call indication and ringback, camera capture,
 * media paths, contact pictures, audio recording and file playback, video encoder tuning, screen
 * sharing and recording, face detection and experimental audio. Nearly every method forwards to
 * another singleton such as GlobalCam, C2CallServiceMediator, CallManager, VideoCallManager or the
 * running NativeRtpVideoHandler. Video methods look up the running handler and its video slave on
 * every call; a missing handler is logged and the method returns early, and a null slave means
 * nothing happens. The only state kept here is cameraRotation, which startScreenSharingForView
 * saves and stopScreenSharing restores, so the two are meant to be called as a pair.
 */
package com.belmevia.sdk.pub.facade;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.affiliate2.AccountType;
import com.belmevia.sdk.affiliate2.Feature;
import com.belmevia.sdk.call.CallManager;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.lib.util.device.ContactExtra;
import com.belmevia.sdk.lib.util.device.DrawableExtra;
import com.belmevia.sdk.video.VideoCallManager;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.sip.AndroidSipHandler;
import com.belmevia.sdk.sip.SipMediator;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.SCDownloadType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.storage.SCBitmapManager;
import com.belmevia.sdk.pub.storage.SCDefaultBitmapListener;
import com.belmevia.sdk.pub.util.Dimension;
import com.belmevia.sdk.pub.util.MediaUtil;
import com.belmevia.sdk.pub.util.SCCountry;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.pub.video.CamOrientation;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.NativeRtpVideoHandler;
import com.belmevia.sdk.pub.video.SCFaceDetectionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Observer;

public final class SCMediaFacade {

	// +++ Singleton
	private static final SCMediaFacade instance = new SCMediaFacade();

	/**
	 * Returns the eagerly created instance; the private constructor keeps it the only one.
	 */
	public static final SCMediaFacade instance(){return instance;}

	private SCMediaFacade(){}
	// --- Singleton

	private int cameraRotation;

	public void startCallIndication(Context ctx){
		Ln.d("fc_tmp", "SCMediaFacade.startCallIndication()");
		// callIndication() may return null, in which case nothing is started; the same null check
		// guards stopCallIndication.
		if(C2CallSdk.callIndication() != null){
			C2CallSdk.callIndication().startIndication(ctx);
		}
	}

	public void stopCallIndication(Context ctx){
		Ln.d("fc_tmp", "SCMediaFacade.stopCallIndication()");
		if(C2CallSdk.callIndication() != null){
			C2CallSdk.callIndication().stopIndication(ctx);
		}
	}

	public void startRinging(){
		CallManager.getInstance().playRingback();
	}

	public void stopRinging(){
		CallManager.getInstance().stopRingback();
	}


	public boolean startCamera(Camera.PreviewCallback callback, int cameraId, int width, int height, int fps){
		// The boolean result comes straight from GlobalCam.startCaptureNotifying.
		return GlobalCam.getInstance().startCaptureNotifying(callback, cameraId, width, height, fps, true);
	}

	
	/**
	 * Restarts capture with the running video handler's slave as the preview callback, the current
	 * camera id and the handler's frame width, height and rate, so capture resumes in the format
	 * the video session uses. Returns false without touching the camera when no handler is
	 * running.
	 */
	public boolean resumeCamera(){
		NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance(); 
		if(handler == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.resumeCamera() - VideoHandler is null!");
			return false;
		}
			
		return startCamera(NativeRtpVideoHandler.getRunningInstance().getVideoSlave(),
				GlobalCam.getInstance().getCurrentCameraId(), handler.getFrameWidth(), handler.getFrameHeight(), handler.getFrameRate());
	}
	
	
	
	/**
	 * Calls GlobalCam.stopCapture, while stopCamera calls destroyCapture; resumeCamera is the
	 * method that starts capture again with the video session's settings.
	 */
	public boolean pauseCamera(){
		return GlobalCam.getInstance().stopCapture();
	}

	public boolean stopCamera(){
		return GlobalCam.getInstance().destroyCapture();
	}

	public String getMediaPath(SCDownloadType type, String filename){
		return MediaUtil.getMediaPath(type, filename);
	}

	public static String getLocalImagePath(Context ctx, Uri uri) throws FileNotFoundException{
		return MediaUtil.getLocalImagePath(ctx, uri);
	}

	public static String getLocalVideoPath(Context ctx, Uri uri) {
		return MediaUtil.getLocalVideoPath(ctx, uri);
	}
	public File getProfileMediaFile(String accountName, String filename){
		return MediaUtil.getProfileMediaFile(accountName, filename);
	}

	public File getMediaRootDirectory(){
		return MediaUtil.getMediaRootDirectory();
	}

	public void setMediaRootDirectory(File dir)throws IOException{
		MediaUtil.setMediaRootDirectory(dir);
	}

	/**
	 * Blocks the calling thread until the contact picture has loaded or the timeout runs out.
	 * Returns null for a null contact or when the contact has no image filename, before any load
	 * is started.
	 */
	public Bitmap getUserPicture(SCFriendData contact,  boolean high, int defaultPictureResource, int timeoutInSeconds){
		if(contact == null)
			return null;

		final String filename = ContactExtra.getContactImage(contact, high);
		if(filename == null)
			return null;

		// The lock starts in the waiting state (true); only the listener's loaded callback clears
		// it.
		final SimpleLock lock = new SimpleLock(true);
		SCDefaultBitmapListener listener = new SCDefaultBitmapListener() {

			@Override
			public void onBitmapLoaded(Bitmap bitmap, String file) {
				// If this callback never fires, waitUntilFalse ends only on the timeout.
				lock.setValue(false);
			}

			@Override
			public int getDefaultPictureResource() {
				return defaultPictureResource;
			}
		};

		SCBitmapManager.instance().getRemoteBitmap(filename, listener, contact);

		// The 1000L makes the product a long, so a timeout of 5 seconds becomes 5000 ms and large
		// second counts cannot overflow int.
		lock.waitUntilFalse(timeoutInSeconds * 1000L);

		// After a timeout the listener may not have received a bitmap yet, so the result reflects
		// whatever it holds at this point.
		return listener.getLoadedBitmap();

	}


	public String getRecordingFile(){
		return C2CallServiceMediator.getInstance().getRecordingFile();
	}

	/**
	 * Muting sets a global silence flag on Capture rather than acting on a single call.
	 */
	public void setMuteMicrophone(boolean value){
		Capture.setGlobalSilence(value);
	}

	public boolean isMicrophoneMuted(){
		return Capture.isGlobalSilence();
	}

	/**
	 * Recording is allowed only when AffiliateManager confirms the enterprise account level for
	 * AudioRecording; otherwise an UnsupportedOperationException is thrown instead of an error
	 * code being returned. On success the mediator's int result is returned unchanged.
	 */
	public int startRecording(String uri){
		AffiliateManager aff = AffiliateManager.getInstance();
		if(aff.ensureAccountLevel(AccountType.AT_ENTERPRISE, Feature.AudioRecording)){
			return C2CallServiceMediator.getInstance().startRecording(uri);
		}
		else{
			throw new UnsupportedOperationException(String.format("Feature %s is only supported for account level: %s!", Feature.AudioRecording, AccountType.AT_ENTERPRISE));
		}
	}

	public int stopRecording(){
		return C2CallServiceMediator.getInstance().stopRecording();
	}

	public boolean isRecording(){
		return C2CallServiceMediator.getInstance().isRecording();
	}


	/**
	 * Left and right volumes are passed through unchanged to the service mediator.
	 */
	public int startPlayingFile(String filename, float volumeLeft, float volumeRight){
		return C2CallServiceMediator.getInstance().startPlayingFile(filename, volumeLeft, volumeRight);
	}

	public int setMutePlayFile(boolean value){
		return C2CallServiceMediator.getInstance().setMutePlayFile(value);
	}

	public int stopPlayingFile(){
		return C2CallServiceMediator.getInstance().stopPlayingFile();
	}

	public boolean isPlayingFile(){
		return C2CallServiceMediator.getInstance().isPlayingFile();
	}

	public void setVideoResolutionIdx(int value){
		NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance(); 
		if(handler == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.setVideoResolutionIdx() - VideoHandler is null!");
			return;
		}
		
		IVideoSlave slave = handler.getVideoSlave();
		if(slave != null){
			slave.setResolutionIdx(value, true);
		}
	}

	public void disableVideoQualityManager(boolean disable) {
		Ln.d("fc_tmp", "SCMediaFacade.disableVideoQualityManager() - disable: %b", disable);
		
		NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance(); 
		if(handler == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.disableVideoQualityManager() - VideoHandler is null!");
			return;
		}		
		IVideoSlave slave = handler.getVideoSlave();

		if(slave != null){
			slave.forceDisableVideoQualityManager(disable);
		}
		
	}	
	
	
	public void setVideoTargetFramerate(int framerate){
		NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance(); 
		if(handler == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.setVideoTargetFramerate() - VideoHandler is null!");
			return;
		}
		
		IVideoSlave slave = handler.getVideoSlave();
		if(slave != null){
			slave.setTargetCaptureFrameRate(framerate);
		}		
	}

	public void setVideoTargetBitrate(int value){
		NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance(); 
		if(handler == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.setVideoTargetBitrate() - VideoHandler is null!");
			return;
		}
		
		IVideoSlave slave = handler.getVideoSlave();
		if(slave != null){
			slave.setTargetBitrate(value, true);
		}		
	}


	public void setVideoMaxQuantizer(int value){
		NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance(); 
		if(handler == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.setVideoMaxQuantizer() - VideoHandler is null!");
			return;
		}
		
		IVideoSlave slave = handler.getVideoSlave();
		if(slave != null){
			slave.setMaxQuantizer(value, true);
		}
	}


	/**
	 * Returns null both when no video handler is running and when the handler has no slave, so
	 * callers must check for null.
	 */
	public SCResolutionList getCamResolutions(){
		NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance(); 
		if(handler == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.getCamResolutions() - VideoHandler is null!");
			return null;
		}

		IVideoSlave slave = handler.getVideoSlave();
		if(slave != null){
			return slave.getCamResolutions();
		}
		else{
			return null;
		}
	}

	/**
	 * Returns the int produced by GlobalCam.updateCamToDeviceRotation.
	 */
	public int updateCamToDeviceRotation(int rotation){
		return GlobalCam.getInstance().updateCamToDeviceRotation(rotation);
	}
	
	public CamOrientation getCamOrientation(){
		return GlobalCam.getInstance().getRotation();
	}

	/**
	 * Enable/Disable face detection.
	 */
	public void enableFaceDetection(boolean enable){
		GlobalCam.getInstance().enableFaceDetection(enable);
	}


	/**
	 * Set a custom face detector.
	 */
	public void setCustomFaceDetector(SCFaceDetectionHandler<?> handler, boolean enable){
		GlobalCam.getInstance().setCustomFaceDetector(handler, enable);
	}



	/**
	 * Set listener for face detection.
	 * @param fdl the listener
	 */
	public boolean setFaceDetectionListener(Object fdl){
		return GlobalCam.getInstance().setFaceDetectionListener(fdl);
	}

	/**
	 * Switches the video slave from camera frames to frames captured from the given view and sets
	 * the slave's rotation to 0; the camera rotation is saved first so stopScreenSharing can
	 * restore it.
	 */
	public void startScreenSharingForView(View view){
		Ln.d("fc_tmp", "SCMediaFacade.startScreenSharingForView()");

		Log.d("sc_debug", "SCMediaFacade.startScreenSharingForView - Cam: " + GlobalCam.getInstance());

		if(GlobalCam.getInstance() == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.startScreenSharingForView() - Cam is null!");
			return;
		}
		// The rotation is saved before the handler check, so the field is overwritten even when
		// the method then returns because no handler is running.
		cameraRotation = GlobalCam.getInstance().getCamToDeviceRotation();
		NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance(); 
		if(handler == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.startScreenSharingForView() - VideoHandler is null!");
			return;
		}		
		IVideoSlave slave = handler.getVideoSlave();
		if(slave != null){
			slave.startScreenCapture(view);
			slave.setRotation(0);
		}
	}

	public void stopScreenSharing(){
		NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance(); 
		if(handler == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.stopScreenSharing() - VideoHandler is null!");
			return;
		}
		IVideoSlave slave = handler.getVideoSlave();
		if(slave != null){
			slave.stopScreenCapture();
			// Restores the value saved by the last startScreenSharingForView, or 0 if screen
			// sharing was never started.
			slave.setRotation(cameraRotation);
		}
	}	

	/**
	 * Checks run in this order and each failure throws: API level 18 (JELLY_BEAN_MR2) or higher,
	 * non-null view, non-empty path and name, and a view context that is an Activity. Only after
	 * these pass is a missing video handler merely logged.
	 */
	public void startScreenCaptureForView(View view, String path, String name){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
			throw new UnsupportedOperationException("This method is only available for Androdid SDK Level 18+");
		}
		Validate.notNull(view, "view must not be null");
		Validate.notEmpty(path, "filepath must not be empty");
		Validate.notEmpty(name, "filename must not be empty");
		if(!(view.getContext() instanceof Activity)){
			throw new IllegalArgumentException("view's context must be an Activity but is: " + view.getContext());
		}		

		NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance(); 
		if(handler == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.startScreenCaptureForView() - VideoHandler is null!");
			return;
		}
		IVideoSlave slave = handler.getVideoSlave();
		if(slave != null){
			// The earlier instanceof check is what makes this Activity cast succeed.
			slave.startScreenRecorder((Activity)view.getContext(), view, path, name);
		}
	}

	public void stopScreenCaptureForView(){
		NativeRtpVideoHandler handler = NativeRtpVideoHandler.getRunningInstance(); 
		if(handler == null){
			Log.e("sc_error", "* * * Error: SCMediaFcade.stopScreenCaptureForView() - VideoHandler is null!");
			return;
		}
		IVideoSlave slave = handler.getVideoSlave();
		if(slave != null){
			slave.stopScreenRecorder();
		}
	}

	/**
	 * Obtains the slave from VideoCallManager, unlike the tuning methods, which ask the running
	 * NativeRtpVideoHandler.
	 */
	public IVideoSlave getVideoSlave(){
		return VideoCallManager.getInstance().getVideoSlave();
	}

	/**
	 * Get the preview dimension of the current video slave.
	 *
	 * @return The preview dimension, or null if there is no video slave.
	 */
	public Dimension getPreviewDimen() {
		// Returns null rather than throwing when VideoCallManager has no slave.
		IVideoSlave videoSlave = VideoCallManager.getInstance().getVideoSlave();
		if(videoSlave != null){
			return videoSlave.getPreviewDimen();
		}
		else{
			return null;
		}
	}

	public void rotateVideoCallPreviewClockwise(Activity act, int degrees) {
		GlobalCam.getInstance().rotateCamera(act, degrees, true);
	}

	public boolean isCameraActive() {
		return GlobalCam.getInstance().isCapturing();
	}

	/**
	 * Registered observers are the ones notified by GlobalCam; deleteCameraObserver removes them
	 * again.
	 */
	public void addCameraObserver(Observer o){
		GlobalCam.getInstance().addObserver(o);
	}

	public void deleteCameraObserver(Observer o){
		GlobalCam.getInstance().deleteObserver(o);
	}	

	/**
	 * Records the setting on AndroidSipHandler through setExperimentalAudio, then, if a SIP
	 * handler with an active native RTP context exists, writes 1 or 0 to integer option 2 of that
	 * context. Without an active context only the stored setting changes.
	 */
	public void enableExperimentalAudio(boolean value){
		Ln.d("fc_tmp", "SCMediaFacade.enableExperimentalAudio() - value: %b", value);
		
		AndroidSipHandler.setExperimentalAudio(value);
		
		AndroidSipHandler sipHandler = SipMediator.getSipHandler();
		if(sipHandler != null){
			NativeRtpContext ctx = sipHandler.getActiveNativeRtpContext();
			if(ctx != null){
				ctx.setIntOption1(2, value ? 1 : 0);
				Ln.d("fc_tmp", "SCMediaFacade.enableExperimentalAudio() - success");
			}			
		}
	}

	/**
	 * Calls GlobalCam.getInstance() only for the setup that call performs; the returned value is
	 * discarded. With background true the work runs on a new thread, otherwise on the caller's
	 * thread. Exceptions are printed and not rethrown, so a failure is not reported to the caller.
	 */
	public void preInitializeCam(boolean background){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				try{
					GlobalCam.getInstance();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		if(background){
			new Thread(runnable).start();
		}
		else{
			runnable.run();
		}
	}
	
	/**
	 * Counts the callbacks held by GlobalCam's preview callback dispatcher, which
	 * addPreviewCallback and removePreviewCallback change.
	 */
	public int getNumberOfPreviewCallbacks(){
		return GlobalCam.getInstance().getPreviewCallbackDispatcher().size();
	}
	
	public void addPreviewCallback(Camera.PreviewCallback callback){
		GlobalCam.getInstance().addPreviewCallback(callback);
	}
	
	public void removePreviewCallback(Camera.PreviewCallback callback){
		GlobalCam.getInstance().removePreviewCallback(callback);
	}
	
	/**
	 * Returns false for a null TextView without calling DrawableExtra; otherwise returns the
	 * result of applyCountryFlag, using the view's own context.
	 */
	public boolean addFlagLeftOfView(TextView tv, SCCountry country, int scf) {
		if(tv == null)
			return false;		
		
		return DrawableExtra.applyCountryFlag(tv.getContext(), tv, country, scf);		
	}	
}
