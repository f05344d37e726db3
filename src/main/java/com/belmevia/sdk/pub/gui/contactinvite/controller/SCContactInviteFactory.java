/*
 * Wires the contact invite popup. An anonymous controller factory with a null result dispatcher
 * builds SCContactInviteController from the caller's filter provider, and the layout comes from
 * the SDK's select-contacts view description. Controller setup is left empty.
 */
package com.belmevia.sdk.pub.gui.contactinvite.controller;

import android.view.View;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.util.IFilterProvider;
import com.belmevia.sdk.pub.util.StringPair;

/**
 * Popup that picks contacts to invite.
 */
public class SCContactInviteFactory extends SCBaseFactory<IContactInviteController> {
	public SCContactInviteFactory(final IFilterProvider<SCFriendData, String> filterProvider, final StringPair selectionKey) {
		super(new SCBaseControllerFactory<IContactInviteController>(null) {
			@Override
			public IContactInviteController onCreateController(View view, SCViewDescription vd) {
				// Only the first string of the pair is used. A null selectionKey fails here when a
				// controller is made, not when this factory is constructed.
				return new SCContactInviteController(view, vd, filterProvider, selectionKey.first);
			}
		});
	}

	@Override
	protected void onInitController(IContactInviteController controller) {
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.instance().getVD().selectContacts();
	}
}
