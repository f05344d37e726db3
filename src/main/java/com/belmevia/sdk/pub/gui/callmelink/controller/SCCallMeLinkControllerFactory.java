/*
 * Creates the call-me link controller for a view and its description, then hands it this factory's
 * request listener.
 */
package com.belmevia.sdk.pub.gui.callmelink.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallMeLinkControllerFactory extends SCBaseControllerFactory<ICallMeLinkController> {
	public SCCallMeLinkControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public ICallMeLinkController onCreateController(View view, SCViewDescription vd) {
		ICallMeLinkController controller = new SCCallMeLinkController(view, vd);
		// The listener is set after construction, so the controller's constructor cannot get it
		// from this factory.
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
