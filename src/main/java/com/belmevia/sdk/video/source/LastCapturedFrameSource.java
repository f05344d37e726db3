/*
 * Supplies the local camera's latest raw frame, wrapped with YV12 frame info, the camera-to-device
 * rotation and the video slave's own ssrc. Each capture first sleeps as needed so that successive
 * captures are spaced at least 1000/fps milliseconds apart. The spacing is timed from the end of
 * the previous attempt.
 */
package com.belmevia.sdk.video.source;

import com.belmevia.lib.android.nativevideo.core.ColorModel;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.sdk.lib.util.camera.GlobalCam;
import com.belmevia.sdk.pub.video.FrameData;
import com.belmevia.sdk.pub.video.IVideoSlave;
import com.belmevia.sdk.pub.video.RawFrame;
import com.belmevia.sdk.video.VideoCallManager;

public class LastCapturedFrameSource implements FrameSource {
	private int fps;
	private long lastCaptureTime;
	public LastCapturedFrameSource(int fps) {
		this.fps = fps;
	}
	
	private IVideoSlave getVideoSlave() {
		VideoCallManager vcm = VideoCallManager.getInstance();
		
		return vcm.getVideoSlave();
	}
	
	// Sleeps so that frames are not captured faster than the configured fps.
	private void throttle() {
		final long timestamp = System.currentTimeMillis();
		final long dt = timestamp - lastCaptureTime;
		// fps must be positive, or this division throws ArithmeticException out of getFrame. Above
		// 1000 it rounds to 0 and the method never sleeps.
		final long realThrEvery = 1000 / fps;
		// For example, with fps 15 the interval is 66 ms. A call 20 ms after the last capture
		// gives sleepFor -46, so the method sleeps 46 ms. The first call finds lastCaptureTime at
		// 0 and does not sleep.
		long sleepFor = dt - realThrEvery;
		
		if(dt < realThrEvery) {
			try {
				Thread.sleep(Math.abs(sleepFor));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public FrameData getFrame(long captureTime) {
		return captureFrame();
	}
	
	private FrameData captureFrame() {
		
		try {
			throttle();
			RawFrame rawFrame = null;
			if (getVideoSlave() != null) {
				rawFrame = getVideoSlave().getLastCapturedFrame();
			}
			if (rawFrame == null) {
				return null;
			}
			final int orientation = GlobalCam.getInstance().getCamToDeviceRotation();
			int frameWidth = rawFrame.width;
			int frameHeight = rawFrame.height;
	
			// YV12 uses 1.5 bytes per pixel, so 640x480 gives a size of 460800.
			FrameInfo frameInfo = new FrameInfo(0, frameWidth, frameHeight, ColorModel.YV12, (int) (frameWidth * frameHeight * 1.5), 0, 0); 
			FrameData fd = new FrameData(rawFrame.data, frameInfo, orientation);
			fd.ssrc = getVideoSlave().getOwnSscr();
			
			return fd;
		}
		finally {
			// The timestamp is recorded even when no frame is returned, so throttling also spaces
			// out empty attempts.
			lastCaptureTime = System.currentTimeMillis();
		}
		
		
		
	}

	@Override
	public long getSsrc() {
		// Returns -1; the real ssrc is attached to each frame instead.
		return -1;
	}

}
