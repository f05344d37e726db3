/*
 * Creates the invitation controller for a view and its description, then sets the factory's
 * request listener on it, because the controller is built without one.
 */
package com.belmevia.sdk.pub.gui.invite.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCInviteControllerFactory extends SCBaseControllerFactory<IInviteController> {
	public SCInviteControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IInviteController onCreateController(View view, SCViewDescription vd) {
		IInviteController controller = new SCInviteController(view, vd);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
