/*
 * View holder contract that gives the controller the RecyclerView showing the broadcasts.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list.controller;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IBroadcastListViewHolder extends IViewHolder {
	RecyclerView getItemList();
}
