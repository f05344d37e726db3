/*
 * Builds row controllers for the broadcast list. Both constructors pass their arguments through to
 * the friend list item factory unchanged, and the only behavior replaced is which controller class
 * is created.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.IFriendListItemController;
import com.belmevia.sdk.pub.gui.friendlistitem.controller.SCFriendListItemControllerFactory;

public class SCBroadcastListItemControllerFactory extends SCFriendListItemControllerFactory {
    public SCBroadcastListItemControllerFactory(SCActivityResultDispatcher dispatcher, IControllerRequestListener l) {
        super(dispatcher, l);
    }

    public SCBroadcastListItemControllerFactory(SCActivityResultDispatcher dispatcher) {
        super(dispatcher);
    }

    @Override
    public IFriendListItemController onCreateController(View view, SCViewDescription vd, SCFriendData data) {
        return new SCBroadcastListItemController(view, vd, data);
    }


}
