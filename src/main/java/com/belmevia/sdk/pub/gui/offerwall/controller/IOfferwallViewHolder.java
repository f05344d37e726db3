/*
 * Offer wall view holder: a list view holder plus a status text view.
 */
package com.belmevia.sdk.pub.gui.offerwall.controller;

import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IListViewHolder;

public interface IOfferwallViewHolder extends IListViewHolder {
	TextView getItemTextStatus();
}
