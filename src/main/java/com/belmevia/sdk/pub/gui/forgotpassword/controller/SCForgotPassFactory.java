/*
 * Creates the forgot-password controller with its view description and, when a value was given at
 * construction, prefills the email field with it.
 */
package com.belmevia.sdk.pub.gui.forgotpassword.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCForgotPassFactory extends SCBaseFactory<IForgotPassController> {

	private final String _data;
	
	public SCForgotPassFactory(String data) {
		// The one-argument form uses a controller factory built with null.
		this(new SCForgotPassControllerFactory(null), data);
	}

	public SCForgotPassFactory(IControllerFactory<IForgotPassController> f, String data) {
		super(f);
		this._data = data;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().forgotPass();
	}

	@Override
	protected void onInitController(IForgotPassController controller) {
		// A null value leaves the controller alone, while any other value goes through setData
		// into the controller and the email field.
		if(_data == null)
			return;
		
		controller.setData(_data);
	}

	
}
