/*
 * Creates the audio recording controller for a view and its description. The request listener is
 * given to this factory's constructor and passed straight into the controller's constructor,
 * instead of being set afterward.
 */
package com.belmevia.sdk.pub.gui.audiorecord.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCAudioRecordControllerFactory extends SCBaseControllerFactory<IAudioRecordController> {
	public SCAudioRecordControllerFactory(SCActivityResultDispatcher resultDispatcher, IControllerRequestListener requestListener) {
		super(resultDispatcher, requestListener);
	}

	@Override
	public IAudioRecordController onCreateController(View view, SCViewDescription vd) {
		// The listener is read from the base factory each time a controller is made.
		return new SCAudioRecordController(view, vd, getRequestListener());
	}
}
