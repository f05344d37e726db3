/*
 * Hosts the number verification screen, builds its fragment from a layout id taken from the
 * launching intent's extras, and acts as the fragment's callback target.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCVerifyNumberFragment;
import com.belmevia.sdk.pub.gui.verifynumber.controller.IVerifyNumberController;

public class SCVerifyNumberFragmentActivity extends 
	SCControlledFragmentActivity<IVerifyNumberController> 
	implements SCVerifyNumberFragment.Callbacks {

  /*
   * (non-Javadoc)
   * 
   * @see com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity#onCreateFragment()
   */
  @Override
  protected Fragment onCreateFragment() {
    // Bundle.getInt yields 0 if the layout extra is absent.
    return SCVerifyNumberFragment.create(
    		this.getIntent().getExtras().getInt("com.belmevia.sdk.layout"));
  }
}
