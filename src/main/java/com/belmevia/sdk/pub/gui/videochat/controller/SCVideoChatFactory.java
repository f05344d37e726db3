/*
 * Builds video chat controllers that are tied to one IVideoSlave. The view description comes from
 * the SDK's videoCall entry, and onInitController hands the stored slave to the controller it
 * receives.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.video.IVideoSlave;

public class SCVideoChatFactory extends SCBaseFactory<IVideoChatController> {

	private final IVideoSlave	_videoSlave;
	
	// -----------------------------------------------------
	
	public SCVideoChatFactory(IVideoSlave slave) {
		// The one-argument form uses an SCVideoChatControllerFactory created with a null result
		// dispatcher.
		this(new SCVideoChatControllerFactory(null), slave);
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().videoCall();
	}

	public SCVideoChatFactory(IControllerFactory<IVideoChatController> factory, IVideoSlave slave) {
		super(factory);
		_videoSlave = slave;
	}
	
	@Override
	protected void onInitController(IVideoChatController controller) {
		controller.setVideoSlave(_videoSlave);
	}
	
}
