/*
 * Plugs into the base controller factory and creates a new SCShareLocationV2Controller for each
 * root view and view description it is given.
 */
package com.belmevia.sdk.pub.gui.sharelocation.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCShareLocationControllerFactory extends SCBaseControllerFactory<IShareLocationController>
        implements IShareLocationControllerFactory {

    public SCShareLocationControllerFactory(SCActivityResultDispatcher dispatcher, IControllerRequestListener callback) {
        super(dispatcher, callback);
    }

    @Override
    public IShareLocationController onCreateController(View root,
                                                       SCViewDescription viewDescription) {
        // The two-argument constructor gives the controller a null request listener, so the
        // callback passed to this factory reaches only the base factory.
        return new SCShareLocationV2Controller(root, viewDescription);
    }
}
