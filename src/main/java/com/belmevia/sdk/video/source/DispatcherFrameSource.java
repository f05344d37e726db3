/*
 * Serves video frames by asking a shared frame dispatcher for the frame belonging to a fixed ssrc,
 * ignoring the requested capture time.
 */
package com.belmevia.sdk.video.source;

import com.belmevia.sdk.pub.gui.videochat.controller.SCVideoFrameDispatcher;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.pub.video.FrameData;

public class DispatcherFrameSource implements FrameSource {
	private SCVideoFrameDispatcher dispatcher;
	private long ssrc;
	
	public DispatcherFrameSource(SCVideoFrameDispatcher dispatcher, long ssrc) {
		Validate.notNull(dispatcher, "Dispatcher must not be null!");
		this.ssrc = ssrc;
		this.dispatcher = dispatcher;
	}

	@Override
	public FrameData getFrame(long captureTime) {
		// captureTime plays no part; the dispatcher is queried only by the ssrc given at
		// construction.
		return dispatcher.getFrame(ssrc);
	}

	@Override
	public long getSsrc() {
		return ssrc;
	}
	
}
