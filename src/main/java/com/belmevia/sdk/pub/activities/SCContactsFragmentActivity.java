/*
 * Shows the contacts list fragment in a controlled fragment activity, which also acts as the
 * fragment's callback receiver. The fragment is built from a layout id read from the intent
 * extras.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCContactsFragment;
import com.belmevia.sdk.pub.gui.contacts.controller.IContactsController;

public class SCContactsFragmentActivity
						extends SCControlledFragmentActivity<IContactsController>
						implements SCContactsFragment.Callbacks
{
	@Override
	protected Fragment onCreateFragment()
	{
		int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
		return SCContactsFragment.create(layout);
	}
}
