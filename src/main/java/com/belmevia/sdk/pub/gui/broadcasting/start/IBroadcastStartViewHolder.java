/*
 * Gives the start controller the start view's widgets: the start, mode, location and camera-switch
 * buttons, plus the title text field.
 */
package com.belmevia.sdk.pub.gui.broadcasting.start;

import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IBroadcastStartViewHolder extends IViewHolder {
	View getItemButtonStart();
	View getItemButtonMode();
	View getItemButtonLocation();
	View getItemButtonSwitchCam();
	TextView getItemEditTitle();
}
