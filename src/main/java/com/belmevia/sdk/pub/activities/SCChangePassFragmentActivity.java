/*
 * Shows the change-password fragment in a controlled fragment activity, which also acts as the
 * fragment's callback receiver. The fragment is built only from a layout id taken from the intent
 * extras.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.fragments.SCChangePassFragment;
import com.belmevia.sdk.pub.gui.changepassword.controller.IChangePassController;

public class SCChangePassFragmentActivity 
    extends SCControlledFragmentActivity<IChangePassController>
    implements SCChangePassFragment.Callbacks
{

    @Override
    protected Fragment onCreateFragment()
    {
        // A missing layout key reads as 0.
        int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
        return SCChangePassFragment.create(layout);
    }

}
