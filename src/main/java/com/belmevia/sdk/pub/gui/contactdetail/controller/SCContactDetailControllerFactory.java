/*
 * Creates contact detail controllers for a view and its description and hands each one this
 * factory's request listener. The class also serves as the IContactDetailControllerFactory type.
 */
package com.belmevia.sdk.pub.gui.contactdetail.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCContactDetailControllerFactory extends SCBaseControllerFactory<IContactDetailController> implements IContactDetailControllerFactory {
	public SCContactDetailControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IContactDetailController onCreateController(View view, SCViewDescription vd) {
		IContactDetailController controller = new SCContactDetailController(view, vd);
		// The listener is set after construction, so the controller's constructor runs without it.
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
