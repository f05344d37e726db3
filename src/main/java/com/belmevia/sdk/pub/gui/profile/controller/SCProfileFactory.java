package com.belmevia.sdk.pub.gui.profile.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

/**
 * Factory class for on-the-fly profile view creation.
 * Provides default view.
 *
 */
public class SCProfileFactory extends SCBaseFactory<IProfileController>{

	// *********************************************************************
	// Public Methods
	// *********************************************************************	
	/**
	 * Default Constructor. Creates default view using the default controller factory
	 */
	public SCProfileFactory(){
		// The default controller factory is built with a null argument.
		this(new SCProfileControllerFactory(null));
	}

	/**
	 * Constructor using a custom controller-factory 
	 * @param ctrlFactory
	 */
	public SCProfileFactory(SCProfileControllerFactory ctrlFactory){
		super(ctrlFactory);
	}
	
	// *********************************************************************
	// Protected Methods - Implementation of Base Factory
	// *********************************************************************		
	@Override
	protected SCViewDescription onCreateViewDescription() {
		// The view description comes from the SDK's shared profile entry, so changing that entry
		// changes every view this factory creates.
		return C2CallSdk.instance().getVD().profile();
	}


	/**
	 * No extra setup. The controller is used as the base factory creates it.
	 */
	@Override
	protected void onInitController(IProfileController controller) {
		
	}



}
