/*
 * Declares what an RTP session asks of its video side. This covers starting and stopping capture
 * and taking captured frames, and decoding received frames into buffers. It also covers handling
 * incoming RTP and video status packets, showing or hiding the video views, and setting the frame
 * rate and keyframe distance. Notifications go to the delegate given to setDelegate.
 */
package com.belmevia.lib.video;

import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.belmevia.lib.xml.VStat;
import com.telnevex.rtpv2.RTPPacket;

/** The video side of an RTP session: capture, encoding, decoding and display. */
public interface VideoHandler {
	int getLastFrameRotated();

	void dispose();

	VideoFrame getCaptureVideoFrame();

	byte[] getDecodedVideoFrame(byte[] buf, int options);

	byte[] getDecodedVideoFrame(byte[] decodedFrame, FrameInfo info, VStream stream, int options);

	int getFrameHeight();

	FrameInfo getFrameInfo();

	int getFrameRate();

	int getFrameWidth();

	int getKeyframeDistance();

	NativeVideoContext getVideoContext();

	VStat getVideoStatus();

	void handleRTPEvent(RTPPacket packet);

	void handleVideoStatusEvent(RTPPacket packet);

	void hangUp();

	boolean hasCaptureStarted();

	void hideVideoFrame();

	boolean isActive();

	boolean isCaptureFrameAvailable();

	boolean isInitialized();

	boolean isLastDecodedFrameKeyframe();

	void setDelegate(VideoHandlerDelegate delegate);

	void setFrameRate(int newRate);

	void setKeyframeDistance(int distance);

	void showGroupVideoFrame();

	void showVideoFrame();

	void startVideoCapture();

	void stopVideoCapture();
}
