/*
 * Supplies the concrete video chat controller to the base controller factory. onCreateController
 * builds an SCVideoChatController from the given view and view description, together with the
 * default SCVideoChatLayoutFactory. The activity result dispatcher passes straight through to the
 * base class.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import android.view.View;

import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.video.SCVideoChatLayoutFactory;

public class SCVideoChatControllerFactory 
		extends SCBaseControllerFactory<IVideoChatController> 
		implements IVideoChatControllerFactory{

	public SCVideoChatControllerFactory(SCActivityResultDispatcher dispatcher) {
		super(dispatcher);
	}

	@Override
	public IVideoChatController onCreateController(View view,
			SCViewDescription vd) {
		return new SCVideoChatController(view, vd, SCVideoChatLayoutFactory.getDefault());
	}

}
