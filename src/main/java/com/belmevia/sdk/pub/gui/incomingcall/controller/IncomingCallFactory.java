/*
 * Builds incoming-call controllers by passing a controller factory to the base factory, and
 * supplies the incoming-call view description taken from the SDK's view-description set.
 */
package com.belmevia.sdk.pub.gui.incomingcall.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class IncomingCallFactory extends SCBaseFactory<IIncomingCallController>{

    public IncomingCallFactory(IControllerFactory<IIncomingCallController> factory) {
        super(factory);
    }

    public IncomingCallFactory() {
        // The no-argument form falls back to the SDK's own incoming-call controller factory.
        this(new SCCallInControllerFactory(null));
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().incomingCall();
    }

    @Override
    protected void onInitController(IIncomingCallController controller) {

    }
}
