/*
 * Controller contract for the contacts list, a filterable list of SCFriendData rows. Rows are made
 * by a contact row controller factory and loaded by SCContactsLoaderHandler. It also covers search
 * buttons, queries and text changes, a filter dialog and a check for an active filter.
 */
package com.belmevia.sdk.pub.gui.contacts.controller;

import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.contacts.loader.SCContactsLoaderHandler;
import com.belmevia.sdk.pub.gui.core.controller.IFilterListController;
import com.belmevia.sdk.pub.gui.core.controller.IListController;

public interface IContactsController extends IFilterListController<IContactsViewHolder>, IListController<SCFriendData, IContactsViewHolder, IContactListItemControllerFactory, SCContactsLoaderHandler> {
	void onButtonSearchClick(View v);
	void onButtonFilterClick(View v);
	void onSearchQuery(String query);
	void showFilterDialog();
	void onSearchTextChanged(TextView tv, Editable e);
	boolean isFilterActive();
}
