/*
 * Row controller for broadcast list items that adds nothing to the friend list item controller, so
 * broadcast rows behave exactly like friend rows.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemController;

public class SCBroadcastListItemController extends SCFriendListItemController {
    public SCBroadcastListItemController(View view, SCViewDescription vd, SCFriendData data) {
        super(view, vd, data);
    }
}
