/*
 * Opens the add-group fragment for a friend selection identified by a key in the launching intent,
 * and fails at once when that key is missing.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.fragments.SCAddGroupFragment;

public class SCAddGroupFragmentActivity extends SCSelectFriendsFragmentActivity  {

	@Override
	protected Fragment onCreateFragment() {
		String key = getIntent().getExtras().getString("com.belmevia.sdk.sel_key_friends");
		if(key == null)
			throw new IllegalArgumentException("you have to pass a 'selection key' to this fragment. Bundle key is: " 
							+ "ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");
		
		// A missing layout extra reads as 0.
		return SCAddGroupFragment.create(key, getIntent().getExtras().getInt("com.belmevia.sdk.layout"));
	}

}
