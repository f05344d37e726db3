/*
 * View holder of a filterable list: it gives the filter and search buttons, both filter
 * containers, the search field and the current-filter label.
 */
package com.belmevia.sdk.pub.gui.core.controller;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public interface IFilterListViewHolder extends IListViewHolder {
	View getItemButtonClearFilter();
	View getItemButtonFilter();
	View getItemButtonSearch();
	View getItemContainerFilter();
	View getItemContainerFilterDisplay();
	EditText getItemEditSearch();
	TextView getItemTextCurrentFilter();
}
