/*
 * Empty base for codecs that adds nothing beyond the Codec interface.
 */
package com.belmevia.sdk.audio.codec;

public abstract class AbstractCodec implements Codec {
	public AbstractCodec() {
		super();
	}

	

}
