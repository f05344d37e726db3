/*
 * Builds video-call controllers on top of SCBaseFactory: the view description comes from the
 * C2CallSdk singleton, and the init hook hands every controller it receives the IVideoSlave given
 * at construction.
 */
package com.belmevia.sdk.pub.gui.videocall.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.video.IVideoSlave;

/**
 * The default implementation of a videocall factory
 */
public class SCVideoCallFactory extends SCBaseFactory<IVideoCallController>{
	
	/**
	 * Held for the factory's lifetime and passed unchanged to each controller in onInitController.
	 */
	private final IVideoSlave _videoSlave;
	
	public SCVideoCallFactory(IVideoSlave videoSlave){
		// Delegates to the two-argument constructor with a default SCVideoCallControllerFactory
		// built from null.
		this(new SCVideoCallControllerFactory(null), videoSlave);
	}


	// ///////////////////////////////////////////////////////////////////////
	// Overrides / Implementation
	// ///////////////////////////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * @see
	 * com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory#onCreateViewDescription
	 * ()
	 */
	@Override
	protected
	SCViewDescription onCreateViewDescription(){
		// Read through the SDK singleton on each call rather than cached in this factory.
		return C2CallSdk.instance().getVD().videoCall();
	}

	// ///////////////////////////////////////////////////////////////////////
	// Construction
	// ///////////////////////////////////////////////////////////////////////

	
	public SCVideoCallFactory(IControllerFactory<IVideoCallController> controller, IVideoSlave videoSlave) {
		super(controller);
		_videoSlave = videoSlave;
	}

	
	@Override
	protected void onInitController(IVideoCallController controller) {
		controller.setVideoSlave(_videoSlave);
	}

 
}
