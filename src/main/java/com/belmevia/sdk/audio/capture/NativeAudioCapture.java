/*
 * run() loops until stopped. Each turn it reads one codec frame of samples from the native audio
 * input, encodes it and sends the payload as one RTP packet of the session. A negative read ends
 * the loop, and an empty read waits 10 ms before trying again. stopProcessing ends the loop after
 * the current turn through the volatile running flag.
 */
package com.belmevia.sdk.audio.capture;

import android.os.SystemClock;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.android.nativeaudio.NativeAudio;
import com.belmevia.sdk.audio.codec.Codec;
import com.belmevia.sdk.audio.codec.CodecType;

/**
 * Reads frames from the native audio input instead of an AudioRecord, encodes them and sends each
 * as one RTP packet.
 */
public class NativeAudioCapture extends Capture {
	private final Codec codec;

	private volatile boolean running = true;

	public NativeAudioCapture(RTPSession rtpSession, CodecType codecType, Object... codecData) {
		setRtpSession(rtpSession);
		codec = codecType.createCodec(codecData);
	}

	@Override
	public void run() {
		SipLogger.debug("Capture (native) using: " + codec.getClass().getSimpleName());
		short[] samples = new short[codec.getSamplesPerFrame()];
		short[] zero = new short[samples.length];
		byte[] payload = new byte[codec.getEncodedSize()];
		while (running) {
			int read = NativeAudio.instance().readShorts(samples, samples.length);
			if (read < 0) {
				break;
			}
			if (read == 0) {
				// nothing recorded yet: wait about half a frame
				SystemClock.sleep(10);
				continue;
			}
			// While isSilence() holds, frames are still read, so the input keeps draining, but
			// nothing is sent.
			if (isSilence()) {
				continue;
			}
			// Under global silence an all-zero frame is encoded instead, so packets keep flowing.
			int n = codec.encode(Capture.isGlobalSilence() ? zero : samples, payload);
			getRtpSession().sendRTPPacket(payload, n);
		}
		SipLogger.debug("Capture (native) stopped.");
	}

	@Override
	public void stopProcessing() {
		running = false;
	}
}
