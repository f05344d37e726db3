/*
 * Plain InputStream that yields 0 on every read until close(), then -1; SilenceAudioInputStream
 * hands one to its superclass.
 */
package com.telnevex.sip.audio.streams;

import java.io.IOException;
import java.io.InputStream;

public class SilenceInputStream extends InputStream {
	protected boolean open = true;

	@Override
	public int read() throws IOException {
		return open ? 0 : -1;
	}

	@Override
	public void close() throws IOException {
		open = false;
		super.close();
	}

	@Override
	public int available() throws IOException {
		return 10000000;
	}

}
