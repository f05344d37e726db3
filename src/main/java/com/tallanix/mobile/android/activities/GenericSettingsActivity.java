package com.tallanix.mobile.android.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.belmevia.sdk.pub.activities.SCBaseActivity;

/**
 * Shows the settings fragment whose class the intent names (extra com.tallanix.mobile.android.Settings.FRAGMENT).
 */
public class GenericSettingsActivity extends SCBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            final Class<?> cls = (Class<?>) getIntent().getSerializableExtra("com.tallanix.mobile.android.Settings.FRAGMENT");
            try {
                getFragmentManager().beginTransaction().replace(android.R.id.content, (Fragment) cls.newInstance()).commit();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no settings fragment: " + cls, e);
            }
        }
    }
}
