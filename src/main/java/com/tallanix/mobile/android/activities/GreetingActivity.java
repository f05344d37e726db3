package com.tallanix.mobile.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tallanix.mobile.android.fragments.pref.PrefGreetingFragment;

/**
 * A line's voicemail greeting; the extras name the line.
 */
public class GreetingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, PrefGreetingFragment.create(getIntent().getExtras())).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
