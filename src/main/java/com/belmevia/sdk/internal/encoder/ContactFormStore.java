package com.belmevia.sdk.internal.encoder;

import java.io.IOException;

/**
 * Base of the recorder's media encoders: each belongs to one Muxer and tells its listener when it
 * is prepared and when it has stopped.
 */
public abstract class ContactFormStore {

	public interface EncoderListener {
		void onPrepared(ContactFormStore encoder);

		void onStopped(ContactFormStore encoder);
	}

	protected final Muxer muxer;

	protected final EncoderListener listener;

	protected ContactFormStore(Muxer muxer, EncoderListener listener) {
		this.muxer = muxer;
		this.listener = listener;
		muxer.add(this);
	}

	abstract void prepare() throws IOException;

	abstract void stop();
}
