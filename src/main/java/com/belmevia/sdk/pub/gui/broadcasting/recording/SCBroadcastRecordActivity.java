/*
 * Hosts the broadcast setup screen full-screen. On first creation it hides the action bar and
 * places the setup fragment in the content view, and a flag saved across recreation stops that
 * from happening twice. While a call runs, the back key hangs up instead of closing the screen.
 */
package com.belmevia.sdk.pub.gui.broadcasting.recording;

import android.os.Bundle;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.core.SCBaseFragmentActivity;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.gui.broadcasting.setup.SCBroadcastSetupFragment;

public class SCBroadcastRecordActivity extends SCBaseFragmentActivity {
	
	/**
	 * Set once the setup fragment has been placed. It is saved under "SetupDone" so that a
	 * recreated activity does not place a second fragment.
	 */
	protected boolean 	setupDone					= false;
	
	public void initSetupFragment() {
		
		Ln.e("fc_tmp", "SCBroadcastRecordActivity - initSetupFragment!");
		
		SCBroadcastSetupFragment f = SCBroadcastSetupFragment.create(null);
		getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, f)
					.commit();

	}

	@Override
	public void onBackPressed() {

		// Back is consumed while a call runs. Hangup runs on its own thread so the handler returns
		// at once, and a later back press closes the screen once no call is running.
		if(SCCoreFacade.instance().isCallRunning()) {
									
			new Thread(new Runnable() {							
				@Override
				public void run() {
					SCCoreFacade.instance().hangup();
				}
			}).start();
			
			return;
		}
		
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if(getActionBar()!=null) {
			getActionBar().hide();
		}

		if(savedInstanceState!=null) {
			setupDone	= savedInstanceState.getBoolean("SetupDone");
			Ln.e("fc_tmp", "SCBroadcastRecordActivity - onCreate: " + setupDone);
		}
		
		// Example: on first launch there is no bundle, so the flag is false and the fragment is
		// placed. After a rotation the bundle restores true, so this step is skipped.
		if(!setupDone) {
			setupDone	= true;
			initSetupFragment();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		Ln.e("fc_tmp", "SCBroadcastRecordActivity - onSaveInstanceState: " + setupDone);
		outState.putBoolean("SetupDone", setupDone);
		super.onSaveInstanceState(outState);
	}	
	
	
}
