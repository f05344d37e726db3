/*
 * Base activity whose window shows above the lock screen and keeps the screen on.
 */
package com.belmevia.sdk.pub.activities;

import android.os.Bundle;
import android.view.WindowManager;

import com.belmevia.lib.androidlog.Ln;

public class SCOverlayActivity extends SCBaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Ln.d("fc_tmp", "SCOverlayActivity.onCreate()");
		// Unlike the incoming call screen, this does not add the turn-screen-on flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	}
}
