/*
 * Creates the forgot-password controller for an inflated view and its view description, then hands
 * it the factory's request listener. The result dispatcher goes only to the base factory.
 */
package com.belmevia.sdk.pub.gui.forgotpassword.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCForgotPassControllerFactory extends SCBaseControllerFactory<IForgotPassController> {
	public SCForgotPassControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IForgotPassController onCreateController(View view, SCViewDescription vd) {
		IForgotPassController controller = new SCForgotPassController(view, vd);
		// The listener is set after construction because this controller's constructor takes only
		// the view and its description.
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
