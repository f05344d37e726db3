/*
 * Groups video settings: the preferred group-call resolution, maximum send and receive
 * resolutions, and caps on bitrate, quantizer and frame rate.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.sdk.pub.common.SCResolution;

public class SCVideoConfig {
	private SCResolution _preferredGroupCallResolution;
	private SCResolution _maxSendResolution;
	private SCResolution _maxReceiveResolution;
	private int _maxBitrate;
	private int _maxQuantizer;
	private int _maxFPS;
}
