/*
 * Supplies the friend selection screen by wrapping an SCSelectFriendsControllerFactory. The base
 * factory gets the SDK's selectContacts view description. Controllers need no extra setup after
 * creation.
 */
package com.belmevia.sdk.pub.gui.selectfriends.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectFriendsFactory extends SCBaseFactory<ISelectFriendsController>{

    public SCSelectFriendsFactory(IFilterProvider<SCFriendData, String> fp, StringPair selectionKey){
        // Without a listener argument, the request listener passed on is null.
        this(null, fp, selectionKey);
    }

    public SCSelectFriendsFactory(IControllerRequestListener requestListener, IFilterProvider<SCFriendData, String>fp,StringPair selectionKey){
        // The inner controller factory gets a null result dispatcher. Only the listener, filter
        // provider and key pair are passed through.
        this(new SCSelectFriendsControllerFactory(null, requestListener, fp, selectionKey));
    }


    public SCSelectFriendsFactory(IControllerFactory<ISelectFriendsController> controllerFactory) {
        super(controllerFactory);
    }

    @Override
    protected void onInitController(ISelectFriendsController controller) {
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().selectContacts();
    }
}
