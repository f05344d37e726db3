/*
 * Builds call-bar controllers through the base factory: the userid constructor wraps a controller
 * factory created with a null first argument, the view description comes from the callbar entry,
 * and controllers get no extra setup after creation.
 */
package com.belmevia.sdk.pub.gui.callbar.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCCallbarFactory extends SCBaseFactory<ICallbarController> {

	public SCCallbarFactory(String userid) {
		this(new SCCallbarControllerFactory(null, userid));
	}

	public SCCallbarFactory(IControllerFactory<ICallbarController> cf) {
		super(cf);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().callbar();
	}

	@Override
	protected void onInitController(ICallbarController controller) {
		
	}
}
