package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCAddFriendFragment;
import com.belmevia.sdk.pub.gui.addfriend.controller.IAddFriendController;

public class SCAddFriendFragmentActivity extends SCControlledFragmentActivity<IAddFriendController> implements SCAddFriendFragment.Callbacks  {

	@Override
	protected Fragment onCreateFragment() {
		// The layout id comes from the intent extras. If the key is absent, getIntExtra yields 0.
		return SCAddFriendFragment.create(getIntent().getIntExtra("com.belmevia.sdk.layout", 0));
	}

}
