/*
 * View accessors for the video call screen: the control buttons, the preview overlay, containers
 * for controls, info and video slots, the GlSurface that renders video, and text views for
 * connection, data rate, encoding time, FPS, lost packets and resolution.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;
import com.belmevia.sdk.pub.video.GlSurface;

public interface IVideoCallViewHolder extends IViewHolder {
	View getItemButtonFillScreen();
	View getItemButtonHangup();
	View getItemButtonHide();
	View getItemButtonMic();
	View getItemButtonRotatePreview();
	View getItemButtonSpeaker();
	View getItemPreviewOverlay();
	View getItemButtonToggleCam();
	View getItemContainerControls();
	View getItemContainerInfo();
	RelativeLayout getItemContainerSlots();
	View getItemFrameLayout();
	ImageView getItemImageQuality();
	GlSurface getItemSurfaceVideo();
	TextView getItemTextConnection();
	TextView getItemTextDataRate();
	TextView getItemTextEncodingTime();
	TextView getItemTextFPS();
	TextView getItemTextLostPackets();
	TextView getItemTextResolution();
}
