/*
 * Call bar views on top of a picture: DTMF, group info and hangup buttons, mic and speaker
 * switches, and text views for callee, codec, credits, duration and status.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface ICallbarViewHolder extends IPictureViewHolder {
	View getItemButtonDTMF();
	View getItemButtonGroupInfo();
	View getItemButtonHangup();
	CompoundButton getItemSwitchMic();
	CompoundButton getItemSwitchSpeaker();
	TextView getItemTextCallee();
	TextView getItemTextCodec();
	TextView getItemTextCredits();
	TextView getItemTextDuration();
	TextView getItemTextStatus();
}
