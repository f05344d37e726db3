/*
 * Declares the selection screen's list controller. It loads friends through a select-friends
 * loader handler, carries a tag that travels with the posted selection event, and commits the
 * current selection on submit.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IListController;
import com.belmevia.sdk.pub.gui.selectfriendlist.controller.ISelectFriendListItemControllerFactory;
import com.belmevia.sdk.pub.gui.selectfriends.loader.SCSelectFriendsLoaderHandler;

public interface ISelectFriendsController extends
        IListController<SCFriendData, ISelectFriendsViewHolder, ISelectFriendListItemControllerFactory, SCSelectFriendsLoaderHandler<ISelectFriendListItemControllerFactory>>{
    void setTag(String tag);
    void commitSelection();
    void onButtonSubmitClicked(View v);
}
