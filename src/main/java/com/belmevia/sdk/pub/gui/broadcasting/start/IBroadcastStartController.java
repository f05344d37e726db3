/*
 * Defines the contract for the broadcast start controller: click handlers for the start, mode,
 * location and camera-switch buttons, bound to the start view holder type.
 */
package com.belmevia.sdk.pub.gui.broadcasting.start;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IBroadcastStartController  extends IController<IBroadcastStartViewHolder> {
	public void onButtonStartClicked(View view);
	public void onButtonModeClicked(View view);
	public void onButtonLocationClicked(View view);
	public void onButtonSwitchCamClicked(View view);
	
}
