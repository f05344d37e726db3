/*
 * Builds the registration controller for a view. Each SCRegisterController it creates gets the
 * view, its description and the one SCRegistrationData given to this factory, and then the request
 * listener the base factory holds.
 */
package com.belmevia.sdk.pub.gui.register.controller;

import android.view.View;

import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCRegisterControllerFactory extends SCBaseControllerFactory<IRegisterController> {
	/**
	 * Handed as is to every controller this factory creates, so they all work on the same object.
	 */
	private final SCRegistrationData _data;

	public SCRegisterControllerFactory(SCActivityResultDispatcher resultDispatcher, SCRegistrationData data) {
		super(resultDispatcher);
		_data = data;
	}

	@Override
	public IRegisterController onCreateController(View view, SCViewDescription vd) {
		IRegisterController controller = new SCRegisterController(view, vd, _data);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
