package com.tallanix.mobile.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tallanix.mobile.android.fragments.RenewDidFragment;

/**
 * Renews a number: hosts the renew screen with the extras (pricing table, number slot, number, country).
 */
public class RenewDidActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, RenewDidFragment.create(getIntent().getExtras())).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
