/*
 * Shows the offerwall fragment in a controlled fragment activity, which acts as its callback
 * receiver. It also asks the core facade to update the user's credit each time the activity
 * resumes.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.fragments.SCOfferwallFragment;
import com.belmevia.sdk.pub.gui.core.events.SCBaseControllerEvent;
import com.belmevia.sdk.pub.gui.offerwall.controller.IOfferwallController;

public class SCOfferwallFragmentActivity
				extends SCControlledFragmentActivity<IOfferwallController>
				implements SCOfferwallFragment.Callbacks
{
	@Override
	protected Fragment onCreateFragment()
	{
		return SCOfferwallFragment.create();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Ln.d("fc_tmp", "SCOfferwallFragmentActivity.onResume()");
		// This runs on every resume, not only the first, so each return to this screen requests
		// another credit update.
		SCCoreFacade.instance().updateCredit();
	}

	@Override
	public void onControllerEvent(SCBaseControllerEvent event)
	{
	}

}
