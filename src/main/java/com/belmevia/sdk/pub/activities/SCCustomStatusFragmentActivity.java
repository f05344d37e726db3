/*
 * Shows the custom-status fragment in a controlled fragment activity, which also acts as its
 * callback receiver.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCCustomStatusFragment;
import com.belmevia.sdk.pub.gui.customstatus.controller.ICustomStatusController;

public class SCCustomStatusFragmentActivity 	extends SCControlledFragmentActivity<ICustomStatusController>
										implements SCCustomStatusFragment.Callbacks
{

	@Override
	protected Fragment onCreateFragment()
	{
		// The whole extras bundle is passed through unchanged rather than being split into values
		// here.
		return SCCustomStatusFragment.create(getIntent().getExtras());
	}

}
