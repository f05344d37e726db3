/*
 * Supplies board controllers. The two-argument constructor wraps an SCBoardControllerFactory built
 * from the result dispatcher and request listener, and the other constructor accepts any
 * controller factory. onCreateViewDescription returns the board entry of the SDK's view
 * description set, and onInitController adds no setup after a controller is created.
 */
package com.belmevia.sdk.pub.gui.board.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBoardFactory extends SCBaseFactory<IBoardController> {

	public SCBoardFactory(SCActivityResultDispatcher activityResultDispatcher, IControllerRequestListener requestListener) {
		this(new SCBoardControllerFactory(activityResultDispatcher, requestListener));
	}
	
	public SCBoardFactory(IControllerFactory<IBoardController> controllerFactory) {
		super(controllerFactory);
	}
	
	@Override
	protected SCViewDescription onCreateViewDescription() {
		 return C2CallSdk.instance().getVD().board();
	}

	@Override
	protected void onInitController(IBoardController result) {
		
	}
}
