/*
 * Handles a preference click by writing one debug log line and reporting the click as handled. It
 * performs no other work.
 */
package com.tallanix.mobile.android.fragments.pref;

import androidx.preference.Preference;

import com.belmevia.lib.androidlog.Ln;

class TrackingTestClickListener implements Preference.OnPreferenceClickListener {
    final PrefMainFragment fragment;
    //------------------------------------------------
    //Constructors
    //------------------------------------------------
    TrackingTestClickListener(final PrefMainFragment fragment){
        this.fragment = fragment;
    }

    //------------------------------------------------
    //Implemented methods
    //------------------------------------------------
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only this log line marks that the click happened; no tracking call is made here.
        Ln.d("c2app", "PrefMainFragment.prefTestTracking.run()");
        // Returning true stops any further handling of the click.
        return true;
    }
}
