/*
 * Creates a group detail controller for each view and description and then sets this factory's
 * request listener on it, since the controller's constructor takes only the view and description.
 * The factory also serves as the IGroupDetailControllerFactory.
 */
package com.belmevia.sdk.pub.gui.groupdetail.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCGroupDetailControllerFactory extends SCBaseControllerFactory<IGroupDetailController> implements IGroupDetailControllerFactory {
	public SCGroupDetailControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IGroupDetailController onCreateController(View view, SCViewDescription vd) {
		IGroupDetailController controller = new SCGroupDetailController(view, vd);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
