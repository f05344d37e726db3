/*
 * Collects the encoders built on it and prepares them in order. stop() stops the encoders before
 * it stops and releases the MediaMuxer. An encoder's addTrack starts the MediaMuxer at once, so
 * the file begins with the first track. writeSample drops samples unless start() has set active
 * and a track has started the muxer.
 */
package com.belmevia.sdk.internal.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the output of its encoders into one MP4 file. The file starts with the first track;
 * samples are written only between start() and stop().
 */
public class Muxer {
	private final MediaMuxer mediaMuxer;

	private final List<ContactFormStore> encoders = new ArrayList<ContactFormStore>();

	private boolean active;

	private boolean started;

	public Muxer(String path) throws IOException {
		mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	}

	public MediaMuxer getMediaMuxer() {
		return mediaMuxer;
	}

	void add(ContactFormStore encoder) {
		encoders.add(encoder);
	}

	synchronized int addTrack(MediaFormat format) {
		int track = mediaMuxer.addTrack(format);
		mediaMuxer.start();
		started = true;
		return track;
	}

	synchronized void writeSample(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
		if (active && started) {
			mediaMuxer.writeSampleData(track, data, info);
		}
	}

	public synchronized void start() {
		active = true;
	}

	public void prepare() throws IOException {
		for (ContactFormStore encoder : encoders) {
			encoder.prepare();
		}
	}

	public void stop() {
		// Clearing active first drops any samples the encoders still write while they stop.
		synchronized (this) {
			active = false;
		}
		for (ContactFormStore encoder : encoders) {
			encoder.stop();
		}
		synchronized (this) {
			if (started) {
				mediaMuxer.stop();
				started = false;
			}
			// The MediaMuxer is released even when no track was ever added.
			mediaMuxer.release();
		}
	}
}
