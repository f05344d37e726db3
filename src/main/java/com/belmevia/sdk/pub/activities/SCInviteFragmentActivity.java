/*
 * Shows the invite fragment in a controlled fragment activity, which also acts as its callback
 * receiver. The fragment is built from a layout id, which is 0 when absent, and a parcelable
 * invitation, which is null when absent.
 */
package com.belmevia.sdk.pub.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.activities.core.SCControlledFragmentActivity;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.fragments.SCInviteFragment;
import com.belmevia.sdk.pub.gui.invite.controller.IInviteController;

public class SCInviteFragmentActivity extends SCControlledFragmentActivity<IInviteController> implements SCInviteFragment.Callbacks
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The standard fragment container layout is set after the base onCreate has run.
        setContentView(R.layout.sc_std_fragment_container);
    }

    @Override
    protected Fragment onCreateFragment()
    {
        int layout = getIntent().getIntExtra("com.belmevia.sdk.layout", 0);
        SCInvitation invite = getIntent().getParcelableExtra("com.belmevia.sdk.data_invitation");
        return SCInviteFragment.create(layout, invite);
    }

}
