package com.tallanix.mobile.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tallanix.mobile.android.fragments.NumberManagerFragment;

/**
 * The user's numbers (lines).
 */
public class NumberManagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, NumberManagerFragment.create()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
