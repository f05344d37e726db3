/*
 * Contract for the side of a video call that captures, encodes and plays frames. It holds the
 * frame provider that GlSurface draws from, the link back to its IVideoMaster, the RTP context,
 * group-call stream info and the last captured frame. Because it extends Camera.PreviewCallback,
 * an implementation also receives camera preview frames through onPreviewFrame. Resolution changes
 * are split into prepareResolutionSwitch() and commitResolutionSwitch().
 */
package com.belmevia.sdk.pub.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;
import com.belmevia.sdk.pub.data.IBlockingDataProvider;
import com.belmevia.sdk.pub.data.IDataChangedListener;
import com.belmevia.sdk.pub.util.Dimension;

import java.util.Map;
import java.util.Set;

public interface IVideoSlave extends Camera.PreviewCallback {
	/**
	 * Playback and capture mode; None and Pause neither play nor share the screen.
	 */
	enum State {
		None,
		Pause,
		PlayAndCapture,
		PlayOnly,
		CaptureOnly,
		ScreenSharing;

		/**
		 * True for PlayOnly and PlayAndCapture only; CaptureOnly and ScreenSharing count as not
		 * playing.
		 */
		public boolean isPlaying() {
			return this == PlayOnly || this == PlayAndCapture;
		}

		public boolean isScreenSharing() {
			return this == ScreenSharing;
		}
	}


	void setFrameProviderChangedListener(IDataChangedListener<IBlockingDataProvider<FrameData>> listener);

	void updateQuality(VideoQuality quality, int flags);

	void setRotateCameraImage(int rotateCameraImage);

	IVideoMaster getVideoMaster();
	
	IBlockingDataProvider<FrameData> getFrameProvider();

	void startVideoStreaming();
	
	void onStartEncodingThread();
	
	int getTargetCaptureFrameRate();
	
	void setTargetCaptureFrameRate(int captureRate);
	
	void setTargetScreenShareFrameRate(int frameRate);
	
	void dispose();
	
	void setVideoMaster(IVideoMaster master);

	void setVideoState(State state);
	
	void startScreenRecorder(Activity activity, View view, String title, String message);
	
	void stopScreenRecorder();

	double getAvgEncodingDuration();

	void setRtpContext(NativeRtpContext context);

	Set<Long> getVideoStreams();

	void setMaxQuantizer(int maxQuantizer, boolean includeRemoteRes);
	
	void setTargetBitrate(int targetBitrate, boolean includeRemoteRes);
	
	void setResolutionIdx(int idx, boolean includeRemoteRes);

	Map<Long, SCGroupCallStreamInfo> getGroupCallInfos();

	void setGroupCallInfos(Map<Long, SCGroupCallStreamInfo> groupCallInfos);

	void setGroupCall(boolean isGroup);
	
	boolean isGroup();

	long getOwnSscr();

	long getReceivedFrameCount();
	
	void setRotation(int rotation);
	
	void commitResolutionSwitch();

	void prepareResolutionSwitch();

	SCResolution getSendResolution();

	SCResolution getReceiveResolution();

	SCResolutionList getCamResolutions();

	boolean isCaptureFrameAvailable();

	VideoFrame getCaptureVideoFrame();

	boolean isLastCapturedFrameAvailable();

	void deleteLastCapturedFrame();

	RawFrame getLastCapturedFrame();

	void startScreenCapture(View view);

	void stopScreenCapture();

	void activateVideoQualityManager(boolean activate);

	void forceDisableVideoQualityManager(boolean disable);

	void releaseLastCapturedFrame();

	Bitmap getGlImage();
	void setGlImage(Bitmap bitmap);

	void onPreStop();

	void setPreviewDimen(Dimension previewDimen);

	Dimension getPreviewDimen();

	/**
	 * NativeVideoEncodingThread calls this with a raw frame's bytes and its size.
	 */
	void updateLastCapturedFrame(byte[] data, int width, int height);
}
