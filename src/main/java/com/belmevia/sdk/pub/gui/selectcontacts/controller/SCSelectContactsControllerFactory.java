/*
 * Builds the contact-selection screen controller. Each SCSelectContactsController it creates gets
 * the view and its description, the filter provider and the string pair given to this factory, and
 * then the base factory's request listener.
 */
package com.belmevia.sdk.pub.gui.selectcontacts.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.StringPair;

public class SCSelectContactsControllerFactory extends SCBaseControllerFactory<ISelectContactsController> {
	/**
	 * Typed over SCFriendData and String; passed unchanged to each created controller.
	 */
	private final IFilterProvider<SCFriendData, String> _filterProvider;
	/**
	 * Passed unchanged to each created controller; this factory does not read it.
	 */
	private final StringPair _pair;

	public SCSelectContactsControllerFactory(SCActivityResultDispatcher resultDispatcher, IFilterProvider<SCFriendData, String> filterProvider, StringPair pair) {
		super(resultDispatcher);
		_filterProvider = filterProvider;
		_pair = pair;
	}

	@Override
	public ISelectContactsController onCreateController(View view, SCViewDescription vd) {
		ISelectContactsController controller = new SCSelectContactsController(view, vd, _filterProvider, _pair);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
