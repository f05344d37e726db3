/*
 * Hosts the broadcast start screen: it supplies the default layout and the view description, and
 * builds an SCBroadcastStartController, which handles all user actions.
 */
package com.belmevia.sdk.pub.gui.broadcasting.start;

import android.os.Bundle;
import android.view.View;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.fragments.core.IFragmentCallbacks;
import com.belmevia.sdk.pub.fragments.core.SCBaseFragment;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;

public class SCBroadcastStartFragment
		extends SCBaseFragment<IBroadcastStartController, IFragmentCallbacks> {
	/**
	 * The arguments bundle is attached before the fragment is handed back, so it is available once
	 * the fragment is created.
	 */
	public static SCBroadcastStartFragment create(final Bundle args){
		final SCBroadcastStartFragment fragment = new SCBroadcastStartFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected int getDefaultLayout() {
		return R.layout.sc_broadcast_start;
	}

	@Override
	protected SCViewDescription onCreateViewDescription() {
		return C2CallSdk.vd().broadcastStart();
	}

	@Override
	protected IBroadcastStartController onCreateController(View root,
			SCViewDescription vd) {
		return new SCBroadcastStartController(root, vd);
	}
	
}
