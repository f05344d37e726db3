/*
 * Shows the dialpad fragment in a controlled fragment activity. It passes the fragment a number
 * string and a layout id, both read from the launching intent.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCDialpadFragment;
import com.belmevia.sdk.pub.gui.dialpad.controller.IDialpadController;

public class SCDialpadFragmentActivity
    extends SCControlledFragmentActivity<IDialpadController>
{

	@Override
	protected Fragment onCreateFragment()
	{
		int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
		// This extra is read from the intent itself, and is null when absent.
		String number = getIntent().getStringExtra("fc_extra_data_number");
		return SCDialpadFragment.create(number, layout);
	}
}
