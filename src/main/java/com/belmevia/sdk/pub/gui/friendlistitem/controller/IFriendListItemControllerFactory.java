/*
 * Narrows the generic list item factory to friend data, so every created controller is typed as
 * IFriendListItemController with its friend-specific actions.
 */
package com.belmevia.sdk.pub.gui.friendlistitem.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public interface IFriendListItemControllerFactory extends IListItemControllerFactory<SCFriendData, IFriendListItemController> {
    @Override 
    IFriendListItemController onCreateController(View view, SCViewDescription vd, SCFriendData data); 
}
