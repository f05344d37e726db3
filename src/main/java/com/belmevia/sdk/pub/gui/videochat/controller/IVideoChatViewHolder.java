/*
 * Lists every view a video chat controller can reach: a preview slot, a slot layout container, the
 * info and controls containers, six statistic text fields, seven buttons, a quality image and a
 * preview overlay. The video slots come as a list because the implementation finds them by name
 * while walking the view tree, so their number depends on the layout.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

import java.util.List;

public interface IVideoChatViewHolder extends IViewHolder {
	public ViewGroup getItemPreviewSlot();
	public ViewGroup getItemContainerSlotLayout();
	public View getItemContainerInfo();
	public View getItemContainerControls();
	public TextView getItemTextConnection();
	public TextView getItemTextFPS();
	public TextView getItemTextLostPackets();
	public TextView getItemTextDataRate();
	public TextView getItemTextResolution();
	public TextView getItemTextEncodingTime();
	public View getItemButtonFillScreen();
	public View getItemButtonRotatePreview();
	public View getItemButtonSpeaker();
	public View getItemButtonMic();
	public View getItemButtonToggleCam();
	public View getItemButtonHide();
	public ImageView getItemImageQuality();
	public View getItemButtonHangup();
	public View getItemPreviewOverlay();

	// Dynamic content
	public List<ViewGroup> getItemVideoSlots();

}
