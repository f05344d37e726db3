/*
 * μ-law G.711 codec with one byte per sample, so 160 samples map to 160 bytes; decode ignores
 * index.
 */
package com.belmevia.sdk.audio.codec;

public class ULawCodec extends AbstractCodec {

	@Override
	public int getSamplesPerFrame() {
		return 160;
	}

	@Override
	public int getEncodedSize(Object...args)
	{
		return 160;
	}

	@Override
    public int decode(byte[] bytes, int index, short[] sample) {
		short[] s = G711.decodeULaw(bytes);
		// Rejects payloads whose decoded length differs from the buffer, e.g. 80 bytes against a
		// 160-sample buffer.
		if (s.length != sample.length) {
			throw new IllegalArgumentException();
		}
		System.arraycopy(s, 0, sample, 0, s.length);
	    return sample.length;
    }

	
	@Override
    public int encode(short[] sample, byte[] bytes) {
    	byte[] uLawBytes = G711.encodeULaw(sample, sample.length);
    	// bytes must match the encoded length exactly; a mismatch throws without a message.
    	if (uLawBytes.length != bytes.length)
    	{
    		throw new IllegalArgumentException();
    	}
    	System.arraycopy(uLawBytes, 0, bytes, 0, uLawBytes.length);
    	
    	return bytes.length;
    }
}
