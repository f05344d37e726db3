/*
 * Hosts the registration screen as a controlled fragment activity: the base class asks
 * onCreateFragment for the fragment, which is built from the launching intent's registration data
 * and layout id, and the activity serves as the fragment's callback target.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.annotations.SCConnectionIndependent;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.fragments.SCRegisterFragment;
import com.belmevia.sdk.pub.gui.register.controller.IRegisterController;

/**
 * Activity wrapping the {@link SCRegisterFragment}
 * 
 */
@SCConnectionIndependent
public class SCRegisterFragmentActivity extends 
	SCControlledFragmentActivity<IRegisterController> 
	implements SCRegisterFragment.Callbacks {

  /*
   * (non-Javadoc)
   * 
   * @see com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity#onCreateFragment()
   */
  @Override
  protected Fragment onCreateFragment() {
    // A missing layout extra yields 0, which is passed on to the fragment factory unchanged.
    int layout = getIntent().getIntExtra("com.belmevia.sdk.layout", 0);
    final Fragment f = SCRegisterFragment.create(
        (SCRegistrationData) getIntent().getParcelableExtra("com.belmevia.sdk.data_registration"), layout);
    return f;
  }
}
