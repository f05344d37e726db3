package com.belmevia.sdk.pub.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.fragments.SCContactInviteFragment;

/**
 * Displays the contact invite fragment
 * A selection key must be passed by using the following extra:
 * ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY = <key>
 *
 *
 */
public class SCContactInviteFragmentActivity extends SCSelectContactsFragmentActivity
{

    @Override
    protected Fragment onCreateFragment()
    {
        // The selection key is mandatory, so a missing key stops creation with an exception before
        // the layout is read or the fragment built.
        String selKey = getIntent().getExtras().getString("com.belmevia.sdk.sel_key_contacts");
        if(selKey == null)
            throw new IllegalArgumentException("you have to pass a 'selection key' to this fragment. Bundle key is: ExtraData.SelectContacts.EXTRA_DATA_SEL_KEY");

        int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
        return SCContactInviteFragment.create(selKey, layout);
    }

}
