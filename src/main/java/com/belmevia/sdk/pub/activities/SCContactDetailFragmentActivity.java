/*
 * Shows one contact's details in a controlled fragment activity. It builds the fragment from a
 * user id string, a user type and a layout id, all read from the launching intent.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCContactDetailFragment;
import com.belmevia.sdk.pub.gui.contactdetail.controller.IContactDetailController;

public class SCContactDetailFragmentActivity
							extends SCControlledFragmentActivity<IContactDetailController>{


	@Override
	protected Fragment onCreateFragment()
	{
		int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
		String userids = getIntent().getStringExtra("com.belmevia.sdk.userids");
		// When the user type extra is absent, it defaults to 0.
		int useType = getIntent().getIntExtra("com.belmevia.sdk.user_type", 0);
		return SCContactDetailFragment.create(userids, useType, layout);
	}

}
