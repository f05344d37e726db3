/*
 * Creates an SCOfferwallItemController for each offer row. It passes the activity result
 * dispatcher, and in one constructor also the request listener, on to the base factory.
 */
package com.belmevia.sdk.pub.gui.offerwallitem.controller;

import android.view.View;

import com.belmevia.sdk.ads.provider.base.Offer;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCOfferwallItemControllerFactory extends
		SCBaseListItemControllerFactory<Offer, IOfferwallItemController> 
		implements IOfferwallItemControllerFactory {
	
	public SCOfferwallItemControllerFactory(SCActivityResultDispatcher activityResultDispatcher, IControllerRequestListener requestListener) {
		super(activityResultDispatcher, requestListener);
	}
	
	public SCOfferwallItemControllerFactory(final SCActivityResultDispatcher activityResultDispatcher) {
		super(activityResultDispatcher);
	}

	/**
	 * The adapter calls this on every getView, so a new controller is made each time a row is
	 * shown, even for a recycled view.
	 */
	@Override
	public IOfferwallItemController onCreateController(View view,
			SCViewDescription viewDescription, Offer data) {
		return new SCOfferwallItemController(view, viewDescription, data);
	}


}
