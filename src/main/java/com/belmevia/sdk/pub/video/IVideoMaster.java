/*
 * Callbacks a video master receives during a call: start, pre-stop and stop, connection quality,
 * video streams added or removed by ssrc, and updated layout slots.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.sdk.pub.common.SCVideoCallRegion;

import java.util.ArrayList;
import java.util.Set;

public interface IVideoMaster {
	
	void onStartVideo();

	
	void onConnectionQuality(int quality);
	
	void onVideoStopped();

	
	void onVideoStreamAdded(long mySsrc, Set<Long> myVideoStreams);

	
	void onVideoStreamsRemoved(Set<Long> streams,
			Set<Long> myVideoStreams);

	
	void onVideoPreStop();

	
	void onUpdateVideoSlots(ArrayList<SCVideoCallRegion> slots);

}
