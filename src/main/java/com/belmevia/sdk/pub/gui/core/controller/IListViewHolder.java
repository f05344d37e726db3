/*
 * View holder variant that also exposes the list widget holding its items.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.widget.AbsListView;

public interface IListViewHolder extends IViewHolder {
	AbsListView getItemList();
	}
