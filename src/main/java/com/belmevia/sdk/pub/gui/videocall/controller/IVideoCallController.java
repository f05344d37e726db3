/*
 * Contract for the video call screen's controller over IVideoCallViewHolder. It has click handlers
 * for the call buttons and the video surface, and callbacks for connection quality, video start
 * and stop, slot layout updates, and streams being added or removed. It also gives access to the
 * IVideoSlave it works with and a switch for preview animation.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCVideoCallRegion;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.video.IVideoSlave;
import java.util.ArrayList;
import java.util.Set;

public interface IVideoCallController extends IController<IVideoCallViewHolder> {
	IVideoSlave getVideoSlave();
	void onButtonFillSrceenClicked(View v);
	void onButtonHangupClicked(View v);
	void onButtonHideClicked(View v);
	void onButtonMicClicked(View v);
	void onButtonRotatePreviewClicked(View v);
	void onButtonSpeakerClicked(View v);
	void onButtonToggleCamClicked(View v);
	void onConnectionQuality(final int quality);
	void onStartVideo();
	void onSurfaceVideoClicked(View v);
	void onUpdateVideoSlots(final ArrayList<SCVideoCallRegion> slots);
	void onVideoPreStop();
	void onVideoStopped();
	void resetFixedPosition();
	void setVideoSlave(IVideoSlave slave);
	boolean enablePreviewAnimation();
	void startVideo();
	void onVideoStreamAdded(long ssrc, Set<Long> streamIds);
	void onVideoStreamsRemoved(Set<Long> removedIds, Set<Long> remainingIds);
}
