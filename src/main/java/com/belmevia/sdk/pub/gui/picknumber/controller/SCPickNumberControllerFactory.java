/*
 * Creates the pick-number controller for a view and its description and hands it the request
 * listener this factory was given at construction. No listener is set afterwards.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCPickNumberControllerFactory extends SCBaseControllerFactory<IPickNumberController> {
	public SCPickNumberControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener requestListener) {
		super(resultDispatcher, requestListener);
	}

	@Override
	public IPickNumberController onCreateController(View view, SCViewDescription vd) {
		return new SCPickNumberController(view, vd, getRequestListener());
	}
}
