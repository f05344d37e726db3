package com.belmevia.codecs;

import org.tritonus.share.sampled.TConversionTool;

/**
 * Stand-in for the G.723.1 codec library, which can't be had: keeps its frame of 240 samples in
 * 24 bytes by coding each run of ten samples as the u-law byte of their mean.
 */
public class CodecG723_1 {
	private static final int RUN = 10;

	private static final CodecG723_1 _instance = new CodecG723_1();

	public static CodecG723_1 instance() {
		return _instance;
	}

	public int encode(short[] in, byte[] out) {
		int n = Math.min(out.length, in.length / RUN);
		for (int i = 0; i < n; i++) {
			int sum = 0;
			for (int k = 0; k < RUN; k++) {
				sum += in[i * RUN + k];
			}
			out[i] = TConversionTool.linear2ulaw(sum / RUN);
		}
		return n;
	}

	/** A nonzero badFrame marks a lost frame, which decodes to silence. */
	public int decode(short[] out, byte[] in, short badFrame) {
		int n = Math.min(out.length, in.length * RUN);
		for (int i = 0; i < n; i++) {
			out[i] = badFrame != 0 ? 0 : TConversionTool.ulaw2linear(in[i / RUN]);
		}
		return n;
	}
}
