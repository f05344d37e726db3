/*
 * Shows the call-me-link screen in a controlled fragment activity. The activity closes itself when
 * the affiliate manager reports the call-me-link feature as unavailable. Its fragment is built
 * from a layout id and a parcelable link record, both read from the launching intent.
 */
package com.belmevia.sdk.pub.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.affiliate.AffiliateManager;
import com.belmevia.sdk.affiliate2.AppUse;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.fragments.SCCallmeLinkFragment;
import com.belmevia.sdk.pub.gui.callmelink.controller.ICallMeLinkController;

public class SCCallmeLinkFragmentActivity extends
                SCControlledFragmentActivity<ICallMeLinkController>
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // finish() only asks for the activity to close, so the rest of onCreate still returns
        // normally when the feature check fails.
        if(!AffiliateManager.getInstance().checkFeature(AppUse.USE_CALLMELINK)) {
            finish();
        };
    }

    @Override
    protected Fragment onCreateFragment()
    {
        // The intent must carry extras, because getExtras() is dereferenced directly; a missing
        // layout key reads as 0.
        int layout = getIntent().getExtras().getInt("com.belmevia.sdk.layout");
        SCCallMeLink data = getIntent().getParcelableExtra("com.belmevia.sdk.callme_link");

        return SCCallmeLinkFragment.create(layout, data);
    }

}
