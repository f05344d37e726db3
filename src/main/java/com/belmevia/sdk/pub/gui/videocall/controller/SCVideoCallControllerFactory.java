/*
 * Creates the video call controller for a view. Each SCVideoCallController gets only the view and
 * its description, and then the request listener held by the base factory.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCVideoCallControllerFactory extends SCBaseControllerFactory<IVideoCallController> {
	public SCVideoCallControllerFactory(SCActivityResultDispatcher resultDispatcher) {
		super(resultDispatcher);
	}

	@Override
	public IVideoCallController onCreateController(View view, SCViewDescription vd) {
		IVideoCallController controller = new SCVideoCallController(view, vd);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
