/*
 * Creates the new message controller for a view and its description and passes this factory's
 * request listener straight into the constructor. Unlike the factories that set the listener
 * afterwards, it hands the listener in at construction, with null as the controller's last
 * argument.
 */
package com.belmevia.sdk.pub.gui.newmessage.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCNewMessageControllerFactory extends SCBaseControllerFactory<INewMessageController> {
	public SCNewMessageControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener requestListener) {
		super(resultDispatcher, requestListener);
	}

	@Override
	public INewMessageController onCreateController(View view, SCViewDescription vd) {
		return new SCNewMessageController(view, vd, getRequestListener(), null);
	}
}
