/*
 * Creates one SCContactListItemController for each row view from the view, its description and the
 * friend data. It hands each controller the request listener held by the base factory, which is
 * null when the factory is built with the one-argument constructor.
 */
package com.belmevia.sdk.pub.gui.contacts.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.SCContactListItemController;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCContactListItemControllerFactory extends
		SCBaseListItemControllerFactory<SCFriendData, IContactListItemController> implements IContactListItemControllerFactory{

	/**
	 * Delegates with a null request listener.
	 */
	public SCContactListItemControllerFactory(
			SCActivityResultDispatcher dispatcher) {
		this(dispatcher, null);
	}
	public SCContactListItemControllerFactory(
			SCActivityResultDispatcher dispatcher,
			IControllerRequestListener requestListener) {
		super(dispatcher, requestListener);
	}

	@Override
	public IContactListItemController onCreateController(View view,
			SCViewDescription vd, SCFriendData data) {
		SCContactListItemController controller =  new SCContactListItemController(view, vd, data);
		controller.setRequestListener(getRequestListener());
		return controller;
	}

}
