/*
 * Views for an incoming call screen: the caller picture from the base, a reject button, audio and
 * video accept buttons, and the caller text.
 */
package com.belmevia.sdk.pub.gui.incomingcall.controller;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IPictureViewHolder;

public interface IIncomingCallViewHolder extends IPictureViewHolder {
	View getItemButtonReject();
	View getItemButtonTakeAudio();
	View getItemButtonTakeVideo();
	TextView getItemTextCaller();
}
