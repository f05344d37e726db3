/*
 * Creates the controller for each row of the contact-selection list. For every SCFriendData item
 * it builds an SCSelectContactItemController over the row's view and description. Each controller
 * gets the one selection key passed to this factory and the base factory's request listener.
 */
package com.belmevia.sdk.pub.gui.selectcontactlist.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.StringPair;

/**
 * Builds the selectable rows; each row keeps its checked state under the selection key.
 */
public class SCSelectContactItemControllerFactory extends SCBaseListItemControllerFactory<SCFriendData, ISelectContactItemController> implements ISelectContactItemControllerFactory {
	/**
	 * The same key goes to every row this factory builds.
	 */
	private final StringPair _selectionKey;

	public SCSelectContactItemControllerFactory(SCActivityResultDispatcher dispatcher, StringPair selectionKey) {
		super(dispatcher);
		_selectionKey = selectionKey;
	}

	@Override
	public ISelectContactItemController onCreateController(View view, SCViewDescription vd, SCFriendData data) {
		SCSelectContactItemController controller = new SCSelectContactItemController(view, vd, data, _selectionKey);
		// Set before the controller is returned, so requests from the row reach the listener held
		// by the base factory.
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
