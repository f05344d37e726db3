/*
 * Builds friends controllers through SCBaseFactory, either from a given controller factory or from
 * SCFriendsControllerFactory wrapping a result dispatcher and request listener. It supplies the
 * SDK's friends view description for the screen, and onInitController adds no setup of its own.
 */
package com.belmevia.sdk.pub.gui.friends.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCFriendsFactory
		extends SCBaseFactory<IFriendsController> {

	//=====================================================================================
	// Constructor
	//=====================================================================================
	public SCFriendsFactory(IControllerFactory<IFriendsController> controllerFactory) {
		super(controllerFactory);
	}
	
	public SCFriendsFactory(SCActivityResultDispatcher dispatcher, IControllerRequestListener requestListener) {
		// Convenience path that wraps the dispatcher and listener in the default friends
		// controller factory.
		this(new SCFriendsControllerFactory(dispatcher, requestListener));
	}

	//=====================================================================================
	// Overrides / Overloads
	//=====================================================================================
	@Override
	protected SCViewDescription onCreateViewDescription() {
		// Fetched from the SDK instance each time a view description is created.
		return C2CallSdk.instance().getVD().friends();
	}

	@Override
	protected void onInitController(IFriendsController controller) {
	}

}
