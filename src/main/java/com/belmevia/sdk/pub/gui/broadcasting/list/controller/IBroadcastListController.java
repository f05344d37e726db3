/*
 * Contract for the broadcast list controller, whose view holder exposes the list view.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list.controller;

import com.belmevia.sdk.pub.common.SCBroadcast;
import com.belmevia.sdk.pub.gui.core.controller.IController;

import java.util.List;

public interface IBroadcastListController extends IController<IBroadcastListViewHolder>
{
	
	/**
	 * Replaces the displayed list with data, drawing each entry with layout itemRes.
	 */
	void setData(List<SCBroadcast> data, int itemRes);
}
