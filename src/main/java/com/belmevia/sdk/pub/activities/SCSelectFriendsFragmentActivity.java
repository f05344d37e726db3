/*
 * Hosts the friend selection screen: it checks the launching intent for a selection key, then
 * hands the whole extras bundle to the fragment factory, which reads what it needs from it.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCSelectFriendsFragment;
import com.belmevia.sdk.pub.gui.selectfriends.controller.ISelectFriendsController;

public class SCSelectFriendsFragmentActivity extends SCControlledFragmentActivity<ISelectFriendsController> implements SCSelectFriendsFragment.Callbacks {

	@Override
	protected Fragment onCreateFragment() {
		String selKey =
		    this.getIntent().getExtras().getString("com.belmevia.sdk.sel_key_friends");
		// Only the key's presence is checked here; its value is not used in this method.
		if (selKey == null) {
			throw new IllegalArgumentException(
			    "you have to pass a 'selection key' to this fragment. Bundle key is: ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");
		}

		Fragment f = SCSelectFriendsFragment.create(this.getIntent().getExtras());

		return f;
	}

}
