package com.telnevex.sip.audio.decoder;

import com.telnevex.rtpv2.RTPPacket;

/**
 * Decodes the payload of one RTP packet into 8 kHz PCM.
 */
public abstract class AudioDecoder {
	/**
	 * Returns the number of PCM bytes written to decodedData, 0 when the packet is dropped.
	 */
	public abstract int decodePacket(RTPPacket packet, byte[] decodedData);
}
