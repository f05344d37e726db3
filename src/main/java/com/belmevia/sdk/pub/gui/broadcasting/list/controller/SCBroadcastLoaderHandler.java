/*
 * Friend loader handler for broadcasts. It forwards every constructor argument to
 * SCFriendLoaderHandler unchanged and differs from it only in the filter mask it sets.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list.controller;

import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.loaderhandler.ILoaderHandlerContextProvider;
import com.belmevia.sdk.pub.gui.core.loaderhandler.SCFriendLoaderHandler;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemControllerFactory;
import com.belmevia.sdk.pub.util.IListViewProvider;

public class SCBroadcastLoaderHandler extends SCFriendLoaderHandler {

    public SCBroadcastLoaderHandler(ILoaderHandlerContextProvider contextProvider, IListViewProvider listViewProvider, IFriendListItemControllerFactory ctrlFactory, SCViewDescription vd, int defaultLayout) {
        super(contextProvider, listViewProvider, ctrlFactory, vd, defaultLayout);
        // Runs after the base constructor, so this mask replaces any mask the base constructor
        // set.
        this.setFilterMask(128);
    }
}
