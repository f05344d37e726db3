/*
 * Supplies offerwall controllers by handing an SCOfferwallControllerFactory to SCBaseFactory. The
 * constructors differ only in how that inner factory is set up: from a given item controller
 * factory, from a new SCOfferwallItemControllerFactory built with the dispatcher and request
 * listener, or with the SDK's default list item layout and description. It adds no view
 * description of its own and no extra setup of the controllers it creates.
 */
package com.belmevia.sdk.pub.gui.offerwall.controller;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.IOfferwallItemControllerFactory;
import com.belmevia.sdk.pub.gui.offerwallitem.controller.SCOfferwallItemControllerFactory;

public class SCOfferwallFactory extends SCBaseFactory<IOfferwallController> {
	public SCOfferwallFactory(
			IControllerFactory<IOfferwallController> controllerFactory) {
		super(controllerFactory);
	}
	
	public SCOfferwallFactory(
			int itemLayout,
			SCViewDescription itemViewDesc,
			SCActivityResultDispatcher activityResultDispatcher, 
			IControllerRequestListener requestListener) {
		this(new SCOfferwallControllerFactory(
				itemLayout, 
				itemViewDesc, 
				new SCOfferwallItemControllerFactory(activityResultDispatcher, requestListener),
				activityResultDispatcher, 
				requestListener));
	}

	public SCOfferwallFactory(
			int itemLayout,
			SCViewDescription itemViewDesc,
			IOfferwallItemControllerFactory itemMediatorfactory, 
			SCActivityResultDispatcher activityResultDispatcher, 
			IControllerRequestListener requestListener) {
		this(new SCOfferwallControllerFactory(
				itemLayout, 
				itemViewDesc, 
				itemMediatorfactory,
				activityResultDispatcher, 
				requestListener));
	}

	public SCOfferwallFactory() {
		// The cast picks the constructor that takes a dispatcher; a bare null would match both
		// one-argument constructors and fail to compile.
		this((SCActivityResultDispatcher) null);
	}
	
	/**
	 * Uses the default list item layout and C2CallSdk.vd().offerwallListItem(), and passes no
	 * request listener to either factory.
	 */
	public SCOfferwallFactory(final SCActivityResultDispatcher activityResultDispatcher) {
		this(
				new SCOfferwallControllerFactory(
						R.layout.sc_offerwall_listitem, 
						C2CallSdk.vd().offerwallListItem(), 
						new SCOfferwallItemControllerFactory(activityResultDispatcher),
						activityResultDispatcher
						)
			);
		
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return null;
	}


	@Override
	protected void onInitController(IOfferwallController controller) {
		
	}
}
