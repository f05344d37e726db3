/*
 * Builds dial pad controllers and leaves the result dispatcher to the base factory.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCDialpadControllerFactory extends SCBaseControllerFactory<IDialpadController> implements IDialpadControllerFactory {
	public SCDialpadControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IDialpadController onCreateController(View view, SCViewDescription vd) {
		// The controller gets the listener the factory holds at this moment, so set the request
		// listener on the factory before creating controllers.
		IDialpadController controller = new SCDialpadController(view, vd);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
