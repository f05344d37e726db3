package com.belmevia.sdk.audio.codec;

/**
 * encode2 takes one frame of getSamplesPerFrame samples and returns the payload length in bytes.
 */
public interface Codec {

	int getSamplesPerFrame();
	int getEncodedSize(Object...args);
	
	
	
	int decode2(byte[] bytes, int index, short[] sample);
	int encode2(short[] sample, byte[] bytes);
}
