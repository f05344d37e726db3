/*
 * Creates contacts list controllers with the filter provider given at construction, then attaches
 * the base factory's request listener to each one.
 */
package com.belmevia.sdk.pub.gui.contacts.controller;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.IFilterProvider;

public class SCContactsControllerFactory extends SCBaseControllerFactory<IContactsController> {
	/**
	 * Shared by every controller this factory creates; whatever was passed in, including null,
	 * goes straight into each controller's constructor.
	 */
	private final IFilterProvider<SCFriendData, String> _filterProvider;

	public SCContactsControllerFactory(SCActivityResultDispatcher resultDispatcher, IFilterProvider<SCFriendData, String> filterProvider) {
		super(resultDispatcher);
		_filterProvider = filterProvider;
	}

	@Override
	public IContactsController onCreateController(View view, SCViewDescription vd) {
		IContactsController controller = new SCContactsController(view, vd, _filterProvider);
		controller.setRequestListener(getRequestListener());
		return controller;
	}
}
