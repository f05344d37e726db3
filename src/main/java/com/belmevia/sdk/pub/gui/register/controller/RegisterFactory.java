/*
 * Supplies register controllers to SCBaseFactory, building an SCRegisterControllerFactory from
 * registration data or taking a given controller factory. It adds no controller setup and takes
 * its view description from the register entry of the SDK instance's view descriptions.
 */
package com.belmevia.sdk.pub.gui.register.controller;

import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class RegisterFactory extends SCBaseFactory<IRegisterController> {

	public RegisterFactory(SCRegistrationData data){
		super(new SCRegisterControllerFactory(null, data));
	}
	public RegisterFactory(IControllerFactory<IRegisterController> f){
		super(f);
	}
	@Override
	protected void onInitController(IRegisterController controller) {

	}
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().register();
	}

}
