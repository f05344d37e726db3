/*
 * Reuses contact selection unchanged, passing the view, description, filter provider and selection
 * key straight to the selection controller's constructor.
 */
package com.belmevia.sdk.pub.gui.contactinvite.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.SCSelectContactsController;
import com.belmevia.sdk.pub.util.IFilterProvider;

/**
 * Picks the contacts to invite; the selection is kept under the given key.
 */
public class SCContactInviteController extends SCSelectContactsController implements IContactInviteController {
	public SCContactInviteController(View view, SCViewDescription vd, IFilterProvider<SCFriendData, String> filterProvider, String selectionKey) {
		super(view, vd, filterProvider, selectionKey);
	}
}
