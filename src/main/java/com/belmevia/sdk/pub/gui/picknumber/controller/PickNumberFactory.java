/*
 * Builds pick-number controllers. The two-argument constructor wraps a
 * SCPickNumberControllerFactory around the activity-result dispatcher and the request listener.
 * The view description comes from the SDK's pick-number entry, and a new controller gets no extra
 * setup.
 */
package com.belmevia.sdk.pub.gui.picknumber.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class PickNumberFactory extends SCBaseFactory<IPickNumberController> {

	public PickNumberFactory(SCActivityResultDispatcher activityResultDispatcher,
			IControllerRequestListener requestListener) {
		this(new SCPickNumberControllerFactory(activityResultDispatcher, requestListener));
	}
	
	public PickNumberFactory(
			IControllerFactory<IPickNumberController> controllerFactory) {
		super(controllerFactory);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().pickNumber();
	}

	/**
	 * Left empty, so each controller is used exactly as the controller factory created it.
	 */
	@Override
	protected void onInitController(IPickNumberController controller) {

	}

}
