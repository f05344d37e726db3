/*
 * Declares the controller contract for the video chat screen. The controller is bound to an
 * IVideoChatViewHolder, holds an IVideoSlave through a setter and getter, and has one callback per
 * on-screen button and one for a tap on the video surface, each taking the clicked View.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.video.IVideoSlave;

public interface IVideoChatController extends IController<IVideoChatViewHolder> {

	public void startVideo();
	public void setVideoSlave(IVideoSlave slave);
	public IVideoSlave getVideoSlave();

	// -----------------------------------------------------

	public void onButtonFillSrceenClicked(View v);
	public void onButtonRotatePreviewClicked(View v);
	public void onButtonSpeakerClicked(View v);
	public void onButtonMicClicked(View v);
	public void onButtonToggleCamClicked(View v);
	public void onButtonHideClicked(View v);
	public void onButtonHangupClicked(View v);
	public void onSurfaceVideoClicked(View v);

	// -----------------------------------------------------

	public void resetFixedPosition();
	/**
	 * Returns a boolean rather than carrying out an action, unlike the other members.
	 */
	public boolean enablePreviewAnimation();

}
