/*
 * Builds a ContactListItemController for each contact row. Every new controller is given the
 * factory's request listener, so row requests reach the same listener. The one-argument
 * constructor passes null for that listener.
 */
package com.tallanix.mobile.android.data.contactsitem;

import android.view.View;

import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemController;
import com.belmevia.sdk.pub.gui.contactlistitem.controller.IContactListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.common.SCActivityResultDispatcher;
import com.belmevia.sdk.pub.gui.core.controller.IControllerRequestListener;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseListItemControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class ContactListItemControllerFactory extends SCBaseListItemControllerFactory<SCFriendData, IContactListItemController> implements IContactListItemControllerFactory{

	public ContactListItemControllerFactory(final SCActivityResultDispatcher dispatcher) {
		// With no listener given, the created controllers receive a null request listener.
		this(dispatcher, null);
	}

	public ContactListItemControllerFactory(final SCActivityResultDispatcher dispatcher, final IControllerRequestListener listener) {
		super(dispatcher, listener);
	}

	@Override
	public IContactListItemController onCreateController(final View layout, final SCViewDescription vd, final SCFriendData data) {
		IContactListItemController ctrl = new ContactListItemController(layout, vd, data);
		// The listener must be set here, because a newly built controller does not inherit it from
		// the factory.
		ctrl.setRequestListener(getRequestListener());
		return ctrl;
	}

}
