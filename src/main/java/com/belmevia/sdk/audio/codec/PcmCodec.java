/*
 * A-law G.711 codec, despite its name. It uses one byte per sample, so 160 samples map to 160
 * bytes, and decode ignores index.
 */
package com.belmevia.sdk.audio.codec;

public class PcmCodec extends AbstractCodec {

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
		short[] s = G711.decodeALaw(bytes);
		// A payload whose sample count differs from the buffer is rejected; e.g. 80 bytes decode
		// to 80 samples, not 160, and throw.
		if (s.length != sample.length) {
			throw new IllegalArgumentException();
		}
		System.arraycopy(s, 0, sample, 0, s.length);
	    return sample.length;
    }
	
	
	
	@Override
    public int encode(short[] sample, byte[] bytes) {
    	byte[] aLawBytes = G711.encodeALaw(sample, sample.length);
    	// bytes must be exactly the encoded length, which equals sample.length.
    	if (aLawBytes.length != bytes.length)
    	{
    		throw new IllegalArgumentException("Length must be: " + aLawBytes.length);
    	}
    	System.arraycopy(aLawBytes, 0, bytes, 0, aLawBytes.length);
    	
    	return bytes.length;
    }
}
