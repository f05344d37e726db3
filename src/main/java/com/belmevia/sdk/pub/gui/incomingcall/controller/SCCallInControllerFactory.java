/*
 * Creates the incoming call controller for a view and its description, then sets the factory's
 * request listener on it. The base factory keeps the result dispatcher.
 */
package com.belmevia.sdk.pub.gui.incomingcall.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallInControllerFactory extends SCBaseControllerFactory<IIncomingCallController> {
	public SCCallInControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IIncomingCallController onCreateController(View view, SCViewDescription vd) {
		IIncomingCallController controller = new SCIncomingCallController(view, vd);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
