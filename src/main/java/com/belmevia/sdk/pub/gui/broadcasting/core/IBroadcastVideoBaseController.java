/*
 * Contract for broadcast video controllers: managing the video slave, starting video and handling
 * taps on the video surface.
 */
package com.belmevia.sdk.pub.gui.broadcasting.core;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.video.IVideoSlave;

public interface IBroadcastVideoBaseController<V extends IBroadcastVideoBaseViewHolder> extends IController<V> {
    void setVideoSlave(IVideoSlave slave);
    IVideoSlave getVideoSlave();
    void startVideo();
    void onSurfaceVideoClicked(View v);
}
