/*
 * Confirms a newly obtained phone number: it reads the number from the intent, shows it formatted,
 * and closes when continue is tapped.
 */
package com.tallanix.mobile.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.activities.SCBaseActivity;
import com.belmevia.sdk.pub.util.Validate;
import com.tallanix.mobile.android.R;
import com.tallanix.mobile.android.core.PhoneNumberFormatter;

public class CongratsActivity extends SCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_number_congrats);
        String number = getIntent().getStringExtra("com.tallanix.mobile.android.congrats.NUMBER");

        Ln.d("tallanix", "CongratsActivity.onCreate() - number: %s", number);

        // The number goes through Validate.notEmpty before it is formatted and placed in the text
        // view.
        Validate.notEmpty(number, "number must not be empty!");

        ((TextView)findViewById(R.id.sw_congrats_txt_number)).setText(PhoneNumberFormatter.formatNumber(number));
        // Continue only finishes; no result is set for the caller.
        findViewById(R.id.sw_congrats_btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
