/*
 * Creates call bar controllers for the user id given at construction, then attaches the base
 * factory's request listener to each one.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallbarControllerFactory extends SCBaseControllerFactory<ICallbarController> {
	/**
	 * Fixed for the factory's lifetime, so every controller it creates gets this same user id.
	 */
	private final String _userid;

	public SCCallbarControllerFactory(SCActivityResultDispatcher resultDispatcher, String userid) {
		super(resultDispatcher);
		_userid = userid;
	}

	@Override
	public ICallbarController onCreateController(View view, SCViewDescription vd) {
		ICallbarController controller = new SCCallbarController(view, vd, _userid);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
