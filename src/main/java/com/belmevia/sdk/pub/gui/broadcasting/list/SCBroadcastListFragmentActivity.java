/*
 * Activity shell for the broadcast list that passes the launching intent's extras unchanged as the
 * fragment's arguments.
 */
package com.belmevia.sdk.pub.gui.broadcasting.list;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.SCFriendsFragmentActivity;

public class SCBroadcastListFragmentActivity extends SCFriendsFragmentActivity {

    @Override
    protected Fragment onCreateFragment() {
        return SCBroadcastListFragment.create(getIntent().getExtras());
    }

}
