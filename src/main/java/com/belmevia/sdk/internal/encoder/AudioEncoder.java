package com.belmevia.sdk.internal.encoder;

/**
 * Sound of a recording. Stand-in: the recorder's microphone path is not joined, so it adds no
 * track (the file holds video only) and reports prepared and stopped like the video encoder.
 */
public class AudioEncoder extends ContactFormStore {

	public AudioEncoder(Muxer muxer, EncoderListener listener) {
		super(muxer, listener);
	}

	@Override
	void prepare() {
		listener.onPrepared(this);
	}

	@Override
	void stop() {
		listener.onStopped(this);
	}
}
