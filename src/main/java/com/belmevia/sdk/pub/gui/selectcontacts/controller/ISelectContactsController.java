/*
 * Contract for the contact-selection screen: a list controller over SCFriendData rows that uses
 * the contact row factory and SCSelectContactsLoaderHandler, plus a submit button handler and a
 * commitSelection step.
 */
package com.belmevia.sdk.pub.gui.selectcontacts.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListController;
import com.belmevia.sdk.pub.gui.selectcontactlist.controller.ISelectContactItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectcontactlist.loader.SCSelectContactsLoaderHandler;

public interface ISelectContactsController extends IListController<SCFriendData, ISelectContactsViewHolder, ISelectContactItemControllerFactory, SCSelectContactsLoaderHandler> {
	void commitSelection();
	void onButtonSubmitClicked(View view);
}
