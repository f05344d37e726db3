/*
 * Shows the login fragment in a controlled fragment activity, which carries the
 * connection-independent annotation and acts as the fragment's callback receiver. The fragment is
 * built from a layout id that defaults to 0.
 */
package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.annotations.SCConnectionIndependent;
import com.belmevia.sdk.pub.fragments.SCLoginFragment;
import com.belmevia.sdk.pub.gui.login.controller.ILoginController;

@SCConnectionIndependent
public class SCLoginFragmentActivity
    extends SCControlledFragmentActivity<ILoginController>
    implements SCLoginFragment.Callbacks
{

    @Override
    protected Fragment onCreateFragment()
    {
        int layoutId = getIntent().getIntExtra("com.belmevia.sdk.layout", 0);
        return SCLoginFragment.create(layoutId);
    }

}
