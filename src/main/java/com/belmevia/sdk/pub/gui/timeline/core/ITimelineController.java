/*
 * Contract for the timeline screen's controller. It receives the list of timeline events to show,
 * has one callback for each of the six compose buttons, and reports a user id.
 */
package com.belmevia.sdk.pub.gui.timeline.core;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCTimelineEventData;
import com.belmevia.sdk.pub.gui.core.controller.IController;

import java.util.List;

public interface ITimelineController extends IController<ITimelineViewHolder> {
	void setData(List<SCTimelineEventData> data);
	void onButtonSendClicked(View v);
	void onButtonPictureClicked(View v);
	void onButtonPhotoClicked(View v);
	void onButtonVideoClicked(View v);
	void onButtonLocationClicked(View v);
	void onButtonAudioClicked(View v);
	String getUserId();
}
