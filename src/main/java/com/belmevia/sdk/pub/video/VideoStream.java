package com.belmevia.sdk.pub.video;

import com.belmevia.lib.video.VStream;

/**
 * A received video stream that keeps the resolution index of its last decoded key frame.
 */
public interface VideoStream extends VStream {
	int getResolutionIdx();

	void setResolutionIdx(int idx);
}
