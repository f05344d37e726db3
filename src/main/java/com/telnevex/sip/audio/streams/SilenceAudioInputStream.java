/*
 * Supplies an endless run of zero bytes in the format from AudioUtil.getPCMFormat8000() until
 * close(), after which every read returns -1. The single-byte read() decides each value, the array
 * reads loop over it, and a SilenceInputStream is handed to the superclass.
 */
package com.telnevex.sip.audio.streams;

import com.telnevex.logger.SipLogger;
import com.telnevex.sip.audio.AudioUtil;

import java.io.IOException;

import javaport.sound.sampled.AudioFormat;
import javaport.sound.sampled.AudioInputStream;

public class SilenceAudioInputStream extends AudioInputStream {
	protected boolean open = true;

	public SilenceAudioInputStream() {
		super(new SilenceInputStream(), AudioUtil.getPCMFormat8000(), 0);

		SipLogger.debug("SilenceAudioInputStream : "
				+ AudioUtil.getPCMFormat8000().getFrameSize());
	}

	@Override
	public int read() throws IOException {
		// The open flag alone decides between a silent 0 byte and end of stream.
		int n = open ? 0 : -1;
		if (n == -1) {
			SipLogger.debug("SilenceAudioInputStream:read() : EOF");
		}

		return n;
	}

	@Override
	public void close() throws IOException {
		SipLogger.debug("SilenceAudioInputStream:Close()");

		// Cleared before super.close(), so later reads report -1 even if the superclass close
		// throws.
		open = false;
		super.close();
	}

	@Override
	public AudioFormat getFormat() {
		return AudioUtil.getPCMFormat8000();
	}

	/**
	 * Never blocks and reports len bytes read until close(), then -1.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (!open) {
			return -1;
		}
		// Fills exactly len bytes through read(). A len of 0 or less returns 0, and off+len past
		// the array end throws ArrayIndexOutOfBoundsException.
		int cnt = 0;
		for (int i = 0; i < len; ++i) {
			b[off + i] = (byte) read();
			cnt++;
		}
		return cnt;
	}

	@Override
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public int available() throws IOException {
		return 10000000;
	}

	@Override
	public long getFrameLength() {
		return 160;
	}
}
