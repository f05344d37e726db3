/*
 * Hosts a PrefPhoneLineFragment, built from this activity's intent extras, inside the
 * app_phoneline_details layout.
 */
package com.tallanix.mobile.android.fragments.pref;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tallanix.mobile.android.R;

public class PrefPhoneLineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle b = getIntent().getExtras();
        final PrefPhoneLineFragment frag = PrefPhoneLineFragment.create(b);
        setContentView(R.layout.app_phoneline_details);

        // The content view is set first so that sw_container_fragment exists when the fragment is
        // placed in it.
        getFragmentManager().beginTransaction().replace(R.id.sw_container_fragment, frag).commit();

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return true;
    }

}
