/*
 * Builds the add-friend controller for an inflated view and its description, then hands it the
 * request listener held by the base factory before returning it.
 */
package com.belmevia.sdk.pub.gui.addfriend.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAddFriendControllerFactory extends SCBaseControllerFactory<IAddFriendController> {
	public SCAddFriendControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IAddFriendController onCreateController(View view, SCViewDescription vd) {
		IAddFriendController controller = new SCAddFriendController(view, vd);
		// The listener is set only after construction, so the controller's constructor cannot get
		// it from this factory.
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
