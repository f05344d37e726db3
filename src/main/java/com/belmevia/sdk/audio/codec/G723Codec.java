/*
 * G.723.1 wrapper over a shared native encoder that turns 240-sample frames (30 ms at the
 * capture's 8000 Hz) into 24-byte payloads.
 */
package com.belmevia.sdk.audio.codec;

import com.belmevia.codecs.CodecG723_1;

public class G723Codec extends AbstractFrameCodec {

	@Override
	public int getSamplesPerFrame() {
		return 240;
	}

	@Override
	public int getEncodedSize(Object...args)
	{
		return 24;
	}

	@Override
    public int decode(byte[] bytes, int index, short[] sample) {
		CodecG723_1.instance().decode(sample, bytes, (short) 0);
	    return sample.length;
    }

	
	@Override
    public int encode(short[] sample, byte[] bytes) {
		CodecG723_1.instance().encode(sample, bytes);
		// Reports the full buffer length, not a count from the encoder.
		return bytes.length;
    }
	
}
