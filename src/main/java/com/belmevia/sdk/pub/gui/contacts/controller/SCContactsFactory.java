/*
 * Builds contacts screen controllers on top of SCBaseFactory, using the SDK's selectContacts view
 * description. DEFAULT_FILTER_PROVIDER creates a new contact filter from SCContactFilterFactory
 * with null and 0 on every call.
 */
package com.belmevia.sdk.pub.gui.contacts.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCContactFilterFactory;
import com.belmevia.sdk.pub.util.IFilterProvider;

public class SCContactsFactory extends SCBaseFactory<IContactsController> {

	public static final IFilterProvider<SCFriendData, String> DEFAULT_FILTER_PROVIDER = new IFilterProvider<SCFriendData, String>() {
		
		@Override
		public IBaseFilter<SCFriendData, String> onCreateFilter() {
			return SCContactFilterFactory.create(null, 0);
		}
	};
	
	/**
	 * Wraps an SCContactsControllerFactory built with a null first argument and the given filter
	 * provider.
	 */
	public SCContactsFactory(IFilterProvider<SCFriendData, String> filterProvider) {
		this (new SCContactsControllerFactory(null, filterProvider));
	}
	
	public SCContactsFactory(IControllerFactory<IContactsController> controllerFactory) {
		super(controllerFactory);
	}
	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().selectContacts();
	}
	/**
	 * Does no extra setup after the controller is created.
	 */
	@Override
	protected void onInitController(IContactsController controller) {
		
	}

}
