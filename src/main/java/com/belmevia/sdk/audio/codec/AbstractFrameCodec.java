/*
 * Empty abstract Codec base; G723Codec extends it and inherits no behaviour.
 */
package com.belmevia.sdk.audio.codec;

public abstract class AbstractFrameCodec implements Codec {
	
}
