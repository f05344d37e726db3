/*
 * Hosts the contact selection screen, creating its fragment from a selection key and a layout id
 * read from the launching intent's extras, and serves as the fragment's callback target.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCSelectContactsFragment;
import com.belmevia.sdk.pub.gui.selectcontacts.controller.ISelectContactsController;

public class SCSelectContactsFragmentActivity extends 
	SCControlledFragmentActivity<ISelectContactsController> 
	implements SCSelectContactsFragment.Callbacks {

  /*
   * (non-Javadoc)
   * 
   * @see com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity#onCreateFragment()
   */
  @Override
  protected Fragment onCreateFragment() {
  	String selKey = this.getIntent().getExtras().getString("com.belmevia.sdk.sel_key_friends");
		// The selection key is required; without it creation fails at once with
		// IllegalArgumentException instead of building a fragment with no key.
		if (selKey == null) {
			throw new IllegalArgumentException(
			    "you have to pass a 'selection key' to this fragment. Bundle key is: ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");
		}
  	
  	// Bundle.getInt returns 0 when no layout extra is given.
  	Fragment f =
    		SCSelectContactsFragment.create(
      					selKey, 
      					this.getIntent().getExtras().getInt("com.belmevia.sdk.layout"));
  			
    return f;
  }
}
