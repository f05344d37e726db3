/*
 * List controller with search and filter: it handles the search, filter and clear buttons and
 * typed text, toggles the filter input and describes the active filter as text.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

public interface IFilterListController<V extends IFilterListViewHolder> extends IController<V> {
	String createFilterDescription();
	void onButtonClearFilterClick(View v);
	void showFilterInput(boolean show);
	boolean toggleFilterInput();
	void clearFilter();
	void onButtonSearchClick(View v);
	void onButtonFilterClick(View v);
	void onSearchTextChanged(TextView tv, Editable s);
}
