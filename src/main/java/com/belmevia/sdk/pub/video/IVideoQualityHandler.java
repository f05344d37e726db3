/*
 * Controls video quality for a call. It is initialized with a resolution list and a current index,
 * then takes resolution, bitrate, quantizer and frame-rate settings, each with a fixedSize flag.
 * It also reports thread counts, frame-rate limits and local or remote resolution bounds for a
 * Context; activate() and forceDisabled() switch it on or off.
 */
package com.belmevia.sdk.pub.video;

import android.content.Context;

import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.common.SCResolutionList;

public interface IVideoQualityHandler {
	void initVideoQuality(SCResolutionList resolutions, final int curIdx);

	int getVideoEncodingThreads(final Context context);
	
	int getVideoDecodingThreads(final Context context);

	void handleVideoStatus(final Context context, final IVideoMaster master,
			final SCVideoCallStatus videoStatus);

	void setResolutionIdx(int idx, boolean fixedSize);

	void setTargetBitrate(int bitrate, boolean fixedSize);

    void setMaxQuantizer(int quantizer, boolean fixedSize);

    void setTargetFramerate(int fps, boolean fixedSize);

    void activate(boolean active);
	
	boolean isInitialized();
	
	
	int getPreferredResolution(Context context, boolean hasVideo);

	void reset(Context context);

	int getMaxFrameRate(Context context);

    SCResolutionList getInitializedResolutions();

    SCResolution getMaxRemoteResolution(Context context);

    int getDefaultResolutionIdx(Context context, boolean remote);

    SCResolution getMaxLocalResolution(Context context);


    void forceDisabled(boolean b);
}
