/*
 * Builds add-friend controllers through the base factory. The no-argument constructor uses an
 * SCAddFriendControllerFactory created with null, the other constructor takes the caller's
 * factory, and the view description comes from the SDK's addFriend entry.
 */
package com.belmevia.sdk.pub.gui.addfriend.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAddFriendFactory extends SCBaseFactory<IAddFriendController> {

    public SCAddFriendFactory() {
        super(new SCAddFriendControllerFactory(null));
    }

    public SCAddFriendFactory(IControllerFactory<IAddFriendController> factory) {
        super(factory);
    }

    /**
     * No extra setup is applied to a new controller.
     */
    @Override
    protected void onInitController(IAddFriendController controller) {

    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().addFriend();
    }

}
