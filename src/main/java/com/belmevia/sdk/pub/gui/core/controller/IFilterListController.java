package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;

public interface IFilterListController<V extends IFilterListViewHolder> extends IController<V> {
	String createFilterDescription();
	void onButtonClearFilterClick(View v);
	void showFilterInput(boolean show);
	boolean toggleFilterInput();
	void clearFilter();
}
