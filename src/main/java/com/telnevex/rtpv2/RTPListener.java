package com.telnevex.rtpv2;

/**
 * Receives the packets of an RTPSession that are neither video nor video status.
 */
public interface RTPListener {
	public void handleRTPEvent(RTPPacket packet);

	public void notifyClose();
}
