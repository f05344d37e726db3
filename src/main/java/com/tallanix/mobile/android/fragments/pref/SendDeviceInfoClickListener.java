/*
 * Sends device information through the SDK debug facade when the preference is clicked. The
 * recipient, subject and body come from string resources read through the stored fragment. The
 * fragment's activity serves as the context for sending.
 */
package com.tallanix.mobile.android.fragments.pref;

import androidx.preference.Preference;

import com.belmevia.sdk.pub.facade.SCDebugFacade;
import com.tallanix.mobile.android.R;

class SendDeviceInfoClickListener implements Preference.OnPreferenceClickListener {
    final PrefMainFragment fragment;
    //------------------------------------------------
    //Constructors
    //------------------------------------------------
    SendDeviceInfoClickListener(final PrefMainFragment fragment) {
        this.fragment = fragment;
    }

    //------------------------------------------------
    //Implemented methods
    //------------------------------------------------

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // These strings are read through the fragment, so it must still be attached to its
        // activity when the click arrives.
        String to = fragment.getString(R.string.app_debug_email_to);
        String subject = fragment.getString(R.string.app_debug_email_subject);
        String body = fragment.getString(R.string.app_debug_email_body);
        // The single configured recipient is wrapped in a one-element array.
        SCDebugFacade.instance().sendDeviceInfo(fragment.getActivity(), new String[]{to}, subject, body);
        return true;
    }
}
