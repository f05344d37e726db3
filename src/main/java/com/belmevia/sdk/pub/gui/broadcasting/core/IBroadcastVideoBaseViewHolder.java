/*
 * View-holder contract for broadcast video: exposes the container holding the video slot layout.
 */
package com.belmevia.sdk.pub.gui.broadcasting.core;

import android.view.ViewGroup;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IBroadcastVideoBaseViewHolder extends IViewHolder {
    ViewGroup getItemContainerSlotLayout();
}
