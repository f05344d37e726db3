/*
 * Converts 16-bit samples to G.711 A-law or u-law bytes and back, one byte per sample. The
 * encoders convert only the first count samples, so count must not exceed the array length. The
 * decoders convert every input byte.
 */
package com.belmevia.sdk.audio.codec;

import org.tritonus.share.sampled.TConversionTool;

/**
 * G.711 A-law and u-law, one byte per 16-bit sample (tables of Tritonus).
 */
public class G711 {

	public static byte[] encodeALaw(short[] samples, int count) {
		byte[] out = new byte[count];
		for (int i = 0; i < count; i++) {
			out[i] = TConversionTool.linear2alaw(samples[i]);
		}
		return out;
	}

	public static short[] decodeALaw(byte[] bytes) {
		short[] out = new short[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			out[i] = TConversionTool.alaw2linear(bytes[i]);
		}
		return out;
	}

	public static byte[] encodeULaw(short[] samples, int count) {
		byte[] out = new byte[count];
		for (int i = 0; i < count; i++) {
			out[i] = TConversionTool.linear2ulaw(samples[i]);
		}
		return out;
	}

	public static short[] decodeULaw(byte[] bytes) {
		short[] out = new short[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			out[i] = TConversionTool.ulaw2linear(bytes[i]);
		}
		return out;
	}
}
