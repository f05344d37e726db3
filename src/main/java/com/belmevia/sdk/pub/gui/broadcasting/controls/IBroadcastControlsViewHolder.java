/*
 * View-holder contract exposing the hangup and camera-switch buttons of the broadcast control bar.
 */
package com.belmevia.sdk.pub.gui.broadcasting.controls;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IBroadcastControlsViewHolder extends IViewHolder {
    View getItemButtonHangup();
    View getItemButtonSwitchCam();
}
