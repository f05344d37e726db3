package com.belmevia.sdk.internal.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 video encoder of a recording: takes YUV 4:2:0 semi-planar frames and hands the encoded
 * samples to its Muxer. The bitrate is the factor times frame rate times pixels per frame.
 */
public class BitrateCalculator extends ContactFormStore {
	private static final String MIME = "video/avc";

	private static final int FRAME_RATE = 25;

	private static final long TIMEOUT_US = 10000;

	private final int width;

	private final int height;

	private double bitrateFactor = 0.25;

	private MediaCodec codec;

	private int track = -1;

	private long frames;

	public BitrateCalculator(Muxer muxer, EncoderListener listener, int width, int height) {
		super(muxer, listener);
		this.width = width;
		this.height = height;
	}

	/** E.g. factor 0.25 at 640x480 gives 0.25 * 25 * 307200 = 1920000 bits per second. */
	public static int calculateBitrate(double factor, int width, int height) {
		return (int) (factor * FRAME_RATE * width * height);
	}

	public void setBitrateFactor(double factor) {
		bitrateFactor = factor;
	}

	public int getBitrate() {
		return calculateBitrate(bitrateFactor, width, height);
	}

	@Override
	void prepare() throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		format.setInteger(MediaFormat.KEY_BIT_RATE, getBitrate());
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		codec = MediaCodec.createEncoderByType(MIME);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		listener.onPrepared(this);
	}

	/** Queues one frame; while the encoder has no free input buffer the frame is dropped. */
	public synchronized void encodeFrame(byte[] frame) {
		int index = codec != null ? codec.dequeueInputBuffer(TIMEOUT_US) : -1;
		if (index < 0) {
			return;
		}
		ByteBuffer in = codec.getInputBuffer(index);
		in.clear();
		in.put(frame, 0, Math.min(frame.length, in.remaining()));
		codec.queueInputBuffer(index, 0, in.position(), frames++ * 1000000L / FRAME_RATE, 0);
	}

	/** Moves all encoded output that is ready to the muxer. */
	public synchronized void encode() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		int index;
		while (codec != null && (index = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				track = muxer.addTrack(codec.getOutputFormat());
			} else if (index >= 0) {
				if (track >= 0 && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
					muxer.writeSample(track, codec.getOutputBuffer(index), info);
				}
				codec.releaseOutputBuffer(index, false);
			}
		}
	}

	@Override
	synchronized void stop() {
		if (codec != null) {
			codec.stop();
			codec.release();
			codec = null;
		}
		listener.onStopped(this);
	}
}
