/*
 * Filterable list views of the contacts screen, plus a submit button.
 */
package com.belmevia.sdk.pub.gui.contacts.controller;

import android.widget.Button;

import com.belmevia.sdk.pub.gui.core.controller.IFilterListViewHolder;

public interface IContactsViewHolder extends IFilterListViewHolder {
	Button getItemButtonSubmit();
}
