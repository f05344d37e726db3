/*
 * Shows contact details: the SDK base activity asks onCreateFragment for its fragment, which is
 * built from user ids, a user type and a layout read from the intent, and the action bar is shown
 * after creation.
 */
package com.tallanix.mobile.android.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.SCContactDetailFragmentActivity;
import com.tallanix.mobile.android.fragments.ContactDetailFragment;

public class ContactDetailActivity extends SCContactDetailFragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Ln.d("tallanix", "ContactDetailActivity.onCreate()");
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
    }

    @Override
    protected Fragment onCreateFragment() {
        int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
        // user_type falls back to 0 when the extra is missing, while the layout is read straight
        // from the extras bundle.
        return ContactDetailFragment.create(getIntent().getStringExtra("com.belmevia.sdk.userids"), getIntent().getIntExtra("com.belmevia.sdk.user_type", 0), layout);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
