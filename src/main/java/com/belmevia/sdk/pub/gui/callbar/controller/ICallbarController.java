/*
 * Defines the call bar controller: click handlers for hang-up, group info and DTMF, and change
 * handlers for the speaker and mic switches. It also carries call state as a deprecated
 * PendingCall, a group call update hook, the user id, the friend record and the caller name.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import android.view.View;
import android.widget.CompoundButton;

import com.belmevia.sdk.call.PendingCall;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IPictureController;

public interface ICallbarController extends
		IPictureController<ICallbarViewHolder> {

	void onButtonHangupClick(View v);
	void onButtonGroupInfoClick(View v);

	void onButtonDtmfClick(View v);

	/**
	 * The boolean passed here is the switch's new checked state as reported by the CompoundButton.
	 */
	void onSwitchSpeakerChanged(CompoundButton buttonView, boolean isChecked);

	void onSwitchMicChanged(CompoundButton buttonView, boolean isChecked);

	@Deprecated
	void setData(PendingCall data);

	@Deprecated
	PendingCall getData();

    void onGroupCallChanged(SCGroupCall result);

    void setUserId(String userId);

	SCFriendData getFriend();

	String getCallerName();

	String getUserId();
}
