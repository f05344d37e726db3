/*
 * Configures SCBaseFactory for the change-password screen. The no-argument constructor plugs in
 * SCChangePassControllerFactory built with null, and the view description comes from the SDK's
 * changePass() entry. onInitController adds no setup of its own.
 */
package com.belmevia.sdk.pub.gui.changepassword.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCChangePassFactory 
extends SCBaseFactory<IChangePassController> {

	public SCChangePassFactory() {
		super(new SCChangePassControllerFactory(null));
	}

	public SCChangePassFactory(IControllerFactory<IChangePassController> factory) {
		super(factory);
	}

	@Override
	protected void onInitController(IChangePassController controller) {

	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().changePass();
	}

}
