/*
 * Creates the change password controller for a view and its description and attaches the base
 * factory's request listener before returning it.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCChangePassControllerFactory extends SCBaseControllerFactory<IChangePassController> {
	public SCChangePassControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IChangePassController onCreateController(View view, SCViewDescription vd) {
		IChangePassController controller = new SCChangePassController(view, vd);
		// The listener arrives only after the constructor has run.
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
