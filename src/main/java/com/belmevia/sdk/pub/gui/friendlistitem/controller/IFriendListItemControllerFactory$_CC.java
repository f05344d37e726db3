/*
 * Static default for the untyped factory method: it casts the list item to SCFriendData and passes
 * it to the typed onCreateController, so any other item type throws ClassCastException.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListItemController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public final class IFriendListItemControllerFactory$_CC {
	 public static IListItemController $default$onCreateController(IFriendListItemControllerFactory $this, View view, SCViewDescription vd, Object item) {
	     return $this.onCreateController(view, vd, (SCFriendData)item); 
	 } 
}
