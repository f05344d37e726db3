/*
 * Broadcast video controller contract, bound to the broadcast video view holder type.
 */
package com.belmevia.sdk.pub.gui.broadcasting.video.controller;

import com.belmevia.sdk.pub.gui.broadcasting.core.IBroadcastVideoBaseController;

public interface IBroadcastVideoController extends IBroadcastVideoBaseController<IBroadcastVideoViewHolder> {
}
