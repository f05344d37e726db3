/*
 * Declares the contract for an incoming-call screen controller: click handlers for rejecting,
 * answering with audio and answering with video, plus decorating the view and holding the incoming
 * call data.
 */
package com.belmevia.sdk.pub.gui.incomingcall.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCIncomingCallData;
import com.belmevia.sdk.pub.gui.core.controller.IPictureController;

public abstract interface IIncomingCallController extends IPictureController<IIncomingCallViewHolder> {
    public abstract void onButtonRejectClick(View v);
    public abstract void onButtonTakeAudioClick(View v);
    public abstract void onButtonTakeVideoClick(View v);

    public abstract void onDecorate();
    /**
     * In the shown controller, setting data also triggers a redecoration.
     */
    public abstract void setData(SCIncomingCallData data);
    public abstract SCIncomingCallData getData();

}
