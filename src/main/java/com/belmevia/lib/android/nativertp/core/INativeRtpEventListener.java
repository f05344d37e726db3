package com.belmevia.lib.android.nativertp.core;

/**
 * Receives the events that the native RTP library raises for one RTP context.
 */
public interface INativeRtpEventListener {
	public long getContextId();

	public void onNativeEvent(int event, int info);

	public void onNativeEvent(int event, String info);

	public void onNativeEvent(int event, Object object);
}
