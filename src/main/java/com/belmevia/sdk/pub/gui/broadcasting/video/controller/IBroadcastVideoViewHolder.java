/*
 * View holder contract that adds the view group hosting the single video slot.
 */
package com.belmevia.sdk.pub.gui.broadcasting.video.controller;

import android.view.ViewGroup;

import com.belmevia.sdk.pub.gui.broadcasting.core.IBroadcastVideoBaseViewHolder;

public interface IBroadcastVideoViewHolder extends IBroadcastVideoBaseViewHolder {

    ViewGroup getItemVideoSlot();

}
