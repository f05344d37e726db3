package com.tallanix.mobile.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tallanix.mobile.android.fragments.OrderDidFragment;

/**
 * Orders a number: hosts the order screen with the extras (pricing table, plan, number slot, layout).
 */
public class OrderDidActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, OrderDidFragment.create(getIntent().getExtras())).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
