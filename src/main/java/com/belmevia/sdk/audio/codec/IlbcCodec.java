/*
 * iLBC wrapper over a shared native codec using 160-sample frames and 38-byte payloads. decode
 * ignores index, and both methods report full buffer lengths.
 */
package com.belmevia.sdk.audio.codec;

import com.belmevia.codecs.CodecILBC;

public class IlbcCodec extends AbstractCodec {

	@Override
	public int getSamplesPerFrame() {
		return 160;
	}

	@Override
	public int getEncodedSize(Object...args)
	{
		return 38;
	}

	@Override
    public int decode(byte[] bytes, int index, short[] sample) {
		CodecILBC.instance().decode(bytes, sample);
	    return sample.length;
    }

	
	@Override
    public int encode(short[] sample, byte[] bytes) {
		CodecILBC.instance().encode(sample, bytes);
		return bytes.length;
    }
}
