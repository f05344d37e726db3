/*
 * Shows the call screen: the SDK base activity gets its fragment from onCreateFragment, which
 * hands the intent extras to CallFragment, and the up arrow acts as back.
 */
package com.tallanix.mobile.android.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.SCCallbarFragmentActivity;
import com.tallanix.mobile.android.fragments.CallFragment;

public class CallActivity extends SCCallbarFragmentActivity {

    @Override
    protected Fragment onCreateFragment() {
        return CallFragment.create(getIntent().getExtras());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
