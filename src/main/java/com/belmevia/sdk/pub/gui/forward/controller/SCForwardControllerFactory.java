/*
 * Creates the forward controller for a view and its description and sets the factory's request
 * listener on it. It also fills the IForwardControlllerFactory type, so callers can hold it by
 * that interface.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCForwardControllerFactory extends SCBaseControllerFactory<IForwardController> implements IForwardControlllerFactory {
	public SCForwardControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IForwardController onCreateController(View view, SCViewDescription vd) {
		IForwardController controller = new SCForwardController(view, vd);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
