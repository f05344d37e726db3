/*
 * Base pick-number views: an editable search field, the list of entries and a text view for the
 * current filter.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller.core;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IViewHolder;

public interface IBasePickNumberViewHolder extends IViewHolder {
	EditText getItemEditSearch();
	ListView getItemList();
	TextView getItemTextFilter();
}
