/*
 * Filterable list view holder for contact selection, with the submit button added.
 */
package com.belmevia.sdk.pub.gui.selectcontacts.controller;

import android.widget.Button;

import com.belmevia.sdk.pub.gui.core.controller.IFilterListViewHolder;

public interface ISelectContactsViewHolder extends IFilterListViewHolder {
	Button getItemButtonSubmit();
}
