/*
 * Supplies the profile screen's fragment, which ProfileFragment builds from a layout id in the
 * launching intent's extras, and maps Up navigation to the back action.
 */
package com.tallanix.mobile.android.activities;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.pub.activities.SCProfileFragmentActivity;
import com.tallanix.mobile.android.fragments.ProfileFragment;

public class ProfileActivity extends SCProfileFragmentActivity {


    @Override
    protected Fragment onCreateFragment() {
        int layout = this.getIntent().getExtras().getInt("com.belmevia.sdk.layout");

        return ProfileFragment.create(layout);
    }

    @Override
    public boolean onSupportNavigateUp() {

        this.onBackPressed();
        return true;
    }

}
