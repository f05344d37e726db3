/*
 * An RTPSession for an IP and port whose createVideoHandler always throws IllegalStateException,
 * so any request for a video handler fails.
 */
package com.belmevia.sdk.b.c.rtp;

import com.telnevex.rtpv2.RTPSession;
import com.belmevia.lib.video.VideoHandler;

import java.io.IOException;

public class LegacyRtpSession extends RTPSession {

	public LegacyRtpSession(String ip, int port) throws IOException {
		super(ip, port);
	}

	@Override
	protected VideoHandler createVideoHandler(){
		throw new IllegalStateException("This class should not be used anymore!");
	}
}
