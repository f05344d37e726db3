/*
 * Shows the call-forward fragment in a controlled fragment activity, which also acts as its
 * callback receiver.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCCallForward;
import com.belmevia.sdk.pub.fragments.SCForwardFragment;
import com.belmevia.sdk.pub.gui.forward.controller.IForwardController;

public class SCForwardFragmentActivity extends SCControlledFragmentActivity<IForwardController>
							implements SCForwardFragment.Callbacks
{

	@Override
	protected Fragment onCreateFragment()
	{
		int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
		// The parcelable forward record is null when the intent does not carry it, and it is
		// passed to the fragment as-is.
		SCCallForward data = getIntent().getExtras().getParcelable("com.belmevia.sdk.data_forward");
		return SCForwardFragment.create(layout, data);
	}
}
