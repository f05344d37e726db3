/*
 * Builds dial pad controllers on top of SCBaseFactory. The no-argument constructor uses an
 * SCDialpadControllerFactory created with null, and the view description comes from the SDK's
 * dialpad entry.
 */
package com.belmevia.sdk.pub.gui.dialpad.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class DialpadFactory extends SCBaseFactory<IDialpadController> {
	
	public DialpadFactory(){
		this(new SCDialpadControllerFactory(null));
	}
	
	public DialpadFactory(IDialpadControllerFactory factory) {
		super(factory);
	}

	@Override
	protected void onInitController(IDialpadController controller) {}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().dialpad();
	}

}
