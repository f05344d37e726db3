package com.belmevia.sdk.audio.codec;

/**
 * encode takes one frame of getSamplesPerFrame samples and returns the payload length in bytes.
 */
public interface Codec {

	int getSamplesPerFrame();
	int getEncodedSize(Object...args);
	
	
	
	int decode(byte[] bytes, int index, short[] sample);
	int encode(short[] sample, byte[] bytes);
}
