/*
 * Creates the call-forwarding controller with its view description and, when forward settings are
 * given, hands them to it.
 */
package com.belmevia.sdk.pub.gui.forward.controller;

import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCForwardFactory extends SCBaseFactory<IForwardController> {

	private final SCCallForward _data;
	
	public SCForwardFactory(SCCallForward data) {
		// The one-argument form uses a controller factory built with null.
		this(new SCForwardControllerFactory(null), data);
	}

	public SCForwardFactory(IForwardControlllerFactory f, SCCallForward data) {
		super(f);
		this._data = data;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().forwardCalls();
	}

	@Override
	protected void onInitController(IForwardController controller) {
		// A null value keeps the controller's default settings, while any other value goes through
		// setData, which also reapplies the decorator.
		if(_data == null)
			return;
		
		controller.setData(_data);
	}

	
}
