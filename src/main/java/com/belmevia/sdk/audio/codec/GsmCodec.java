/*
 * GSM 06.10 wrapper that turns 160-sample frames into 33-byte payloads; both methods return the
 * lengths reported by the shared native codec instance.
 */
package com.belmevia.sdk.audio.codec;

import com.belmevia.codecs.CodecGSM;

public class GsmCodec extends AbstractCodec {

	@Override
	public int getSamplesPerFrame() {
		return 160;
	}
	
	@Override
	public int getEncodedSize(Object...args)
	{
		return 33;
	}
	
	@Override
    public int decode(byte[] bytes, int index, short[] sample) {
  	    return CodecGSM.instance().decode(bytes, sample);
    }

	
	@Override
    public int encode(short[] sample, byte[] bytes) {
    	return CodecGSM.instance().encode(sample, bytes);
    }
}
