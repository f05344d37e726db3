/*
 * Base contract for number-picking controllers: a tag that can be read and set, and a hook called
 * with the search field and its text when the search changes.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller.core;

import android.text.Editable;
import android.widget.TextView;

import com.belmevia.sdk.pub.gui.core.controller.IController;

public interface IBasePickNumberController<V extends IBasePickNumberViewHolder> extends IController<V> {
	String getTag();
	void onEditSearchTextChanged(final TextView editSearch, final Editable s);
	void setTag(String tag);
}
