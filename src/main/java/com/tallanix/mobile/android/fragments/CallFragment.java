package com.tallanix.mobile.android.fragments;

import android.os.Bundle;

import com.belmevia.sdk.pub.fragments.SCCallbarFragment;

/**
 * The call screen: the SDK's call bar with the call's extras (number, layout, line).
 */
public class CallFragment extends SCCallbarFragment {

    public static CallFragment create(final Bundle extras) {
        final CallFragment f = new CallFragment();
        f.setArguments(extras);
        return f;
    }
}
