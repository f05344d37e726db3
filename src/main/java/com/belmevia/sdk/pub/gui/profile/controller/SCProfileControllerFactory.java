/*
 * Creates the profile controller for a view and its description, then sets the factory's request
 * listener on it. The base factory keeps the result dispatcher passed in.
 */
package com.belmevia.sdk.pub.gui.profile.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCProfileControllerFactory extends SCBaseControllerFactory<IProfileController> {
	public SCProfileControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IProfileController onCreateController(View view, SCViewDescription vd) {
		IProfileController controller = new SCProfileController(view, vd);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
