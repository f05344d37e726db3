/*
 * Defines the controller for one video slot, bound to an IVideoSlotViewHolder. It takes a
 * FrameSource to show, starts and stops its renderer (startRenderer reports success as a boolean),
 * reacts to a texture size change, and toggles the scale type, returning an SCVideoScaleType.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import com.belmevia.sdk.video.source.FrameSource;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.video.SCVideoScaleType;

public interface IVideoSlotController extends IController<IVideoSlotViewHolder> {

	// -------------------------------------------------------------------

	void setVideoSource(FrameSource source);

	// -------------------------------------------------------------------

	void onInvalidateTextureSize();
	
	// -------------------------------------------------------------------
	
	SCVideoScaleType toggleScaleType();

	// -------------------------------------------------------------------
	
	boolean startRenderer();
	void stopRenderer();
	
}
