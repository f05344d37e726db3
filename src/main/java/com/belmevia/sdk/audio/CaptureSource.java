/*
 * Pluggable audio endpoint: readPacket fills caller-owned frame arrays and a validity flag, and
 * playPacket outputs samples.
 */
package com.belmevia.sdk.audio;

import com.belmevia.sdk.pub.util.Out;

public interface CaptureSource {
	
	public abstract int readPacket(short[] packet, short[] ref, short[] s, Out<Boolean> valid);
	public abstract void start();
	public abstract void stop();
	public abstract void playPacket(short[] buffer, int length);
}
