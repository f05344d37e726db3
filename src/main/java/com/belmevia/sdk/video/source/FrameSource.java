/*
 * Contract for anything that yields a video frame for a capture time and reports the ssrc it
 * belongs to.
 */
package com.belmevia.sdk.video.source;

import com.belmevia.sdk.pub.video.FrameData;

public interface FrameSource {
	FrameData getFrame(long captureTime);
	long getSsrc();
}
