/*
 * Contract for the broadcast control bar controller: a hangup click handler on top of the generic
 * controller.
 */
package com.belmevia.sdk.pub.gui.broadcasting.controls;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IBroadcastControlsController extends IController<IBroadcastControlsViewHolder> {
    public void onButtonHangupClicked(View view);
}
