/*
 * Contact-selection screen for inviting contacts, keyed by a selection key. It plugs in an invite
 * controller with a fixed friend filter, and on a committed selection it only checks the
 * controller's type.
 */
package com.belmevia.sdk.pub.fragments;

import android.os.Bundle;
import android.view.View;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.gui.contactinvite.controller.IContactInviteController;
import com.belmevia.sdk.pub.gui.contactinvite.controller.SCContactInviteController;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.gui.core.events.SCSelectionCommitEvent;
import com.belmevia.sdk.pub.gui.core.filter.IBaseFilter;
import com.belmevia.sdk.pub.gui.core.filter.SCFriendFilterFactory;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.ISelectContactsController;
import com.belmevia.sdk.pub.util.IFilterProvider;

public class SCContactInviteFragment extends SCSelectContactsFragment {
	
	public static SCContactInviteFragment create(String selectionKey, int layout) {
		Bundle b = new Bundle();
		b.putString("com.belmevia.sdk.sel_key_friends", selectionKey);
		// A zero layout is not stored at all, so the layout key is absent rather than 0.
		if(layout != 0)
			b.putInt("com.belmevia.sdk.layout", layout);
		SCContactInviteFragment f = new SCContactInviteFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	protected ISelectContactsController onCreateController(View view, SCViewDescription vd, String group_id) {
		IFilterProvider<SCFriendData, String> filterProvider  = new IFilterProvider<SCFriendData, String>() {
			
			@Override
			public IBaseFilter<SCFriendData, String> onCreateFilter() {
				// Each call builds a fresh friend filter from the arguments null and 64.
				return SCFriendFilterFactory.create(null, 64);
			}
		};
		// The group id comes from the superclass's onCreateController hook and is passed straight
		// to the invite controller.
		return new SCContactInviteController(view, vd, filterProvider, group_id);
	}

	@Override
	protected void onSelectionCommitted(SCSelectionCommitEvent event) {
		Ln.d("fc_tmp", "AddGroupFragment.onSelectionCommitted()");
		// Throws IllegalStateException when the controller is not an invite controller; otherwise
		// nothing further is done with the event.
		if(!(getController() instanceof IContactInviteController)) {
			throw new IllegalStateException("The controller must be of type " + 
					ISelectContactsController.class.getName() + " but is " + getController().getClass().getName());
		}
	}

}
