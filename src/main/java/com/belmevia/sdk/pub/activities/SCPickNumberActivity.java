/*
 * Shows the pick-number fragment and passes it the intent extras unchanged. The activity closes
 * itself when a pick-number event arrives through the core facade. It subscribes in onCreate and
 * unsubscribes in onDestroy, so it handles events only between those two calls.
 */
package com.belmevia.sdk.pub.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCPickNumberEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.fragments.SCPickNumberFragment;
import com.belmevia.sdk.pub.gui.picknumber.controller.IPickNumberController;

public class SCPickNumberActivity extends SCControlledFragmentActivity<IPickNumberController>
{


	/**
	 * The annotation marks this private method as the facade's delivery target for this event
	 * type.
	 */
	@SCEventCallback
	private void onEvent(SCPickNumberEvent evt)
	{
		Ln.d("fc_tmp", "SCPickNumberActivity.onEvent() - evt: %s", evt);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SCCoreFacade.instance().subscribe(this);
	};

	@Override
	protected void onDestroy()
	{
		// This pairs with the subscribe call in onCreate.
		SCCoreFacade.instance().unsubscribe(this);
		super.onDestroy();
	}


	@Override
	protected Fragment onCreateFragment() {
		return SCPickNumberFragment.create(getIntent().getExtras());
	}

	
}
