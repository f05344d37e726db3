/*
 * Shows the profile fragment in a controlled fragment activity, which also acts as its callback
 * receiver. The fragment is built from a layout id read from the intent extras.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCProfileFragment;
import com.belmevia.sdk.pub.gui.profile.controller.IProfileController;

public class SCProfileFragmentActivity
					extends SCControlledFragmentActivity<IProfileController>
					implements SCProfileFragment.Callbacks
{

	@Override
	protected Fragment onCreateFragment()
	{
		int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
		return SCProfileFragment.create(layout);
	}

}
