/*
 * Creates the number-verification controller for a view. Each SCVerifyNumberController gets only
 * the view and its description, and then the request listener held by the base factory, which
 * receives the requests it raises.
 */
package com.belmevia.sdk.pub.gui.verifynumber.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCVerifyNumberControlllerFactory extends SCBaseControllerFactory<IVerifyNumberController> {
	public SCVerifyNumberControlllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IVerifyNumberController onCreateController(View view, SCViewDescription vd) {
		IVerifyNumberController controller = new SCVerifyNumberController(view, vd);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
