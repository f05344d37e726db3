/*
 * Builds share-location controllers through the base factory. By default it wraps an
 * SCShareLocationControllerFactory made from the given dispatcher and listener, and it adds no
 * view description and no extra controller setup.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class ShareLocationFactory extends SCBaseFactory<IShareLocationController> {

    public ShareLocationFactory(SCActivityResultDispatcher dispatcher, IControllerRequestListener callback) {
        // The convenience constructor delegates to the one that takes any
        // IControllerFactory<IShareLocationController>, so callers can substitute their own
        // controller factory.
        this(new SCShareLocationControllerFactory(dispatcher, callback));
    }

    public ShareLocationFactory(IControllerFactory<IShareLocationController> controllerFactory) {
        super(controllerFactory);
    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return null;
    }


    @Override
    protected void onInitController(IShareLocationController controller) {
    }


}
