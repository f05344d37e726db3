/*
 * Handles a click on a preference by starting a CrashTestThread, whose run method throws a
 * RuntimeException, so the click exercises the crash handler off the main thread.
 */
package com.tallanix.mobile.android.fragments.pref;

import androidx.preference.Preference;

class CrashTestClickListener implements Preference.OnPreferenceClickListener {
    final PrefMainFragment fragment;
    //------------------------------------------------
    //Constructors
    //------------------------------------------------
    CrashTestClickListener(final PrefMainFragment fragment){
        this.fragment = fragment;
    }

    //------------------------------------------------
    //Implemented methods
    //------------------------------------------------
    @Override
    public boolean onPreferenceClick(Preference preference) {

        //Background thread to trigger crash
        CrashTestThread thread = new CrashTestThread(this);
        // Starting a separate thread lets the exception escape on that thread rather than inside
        // the preference callback.
        thread.start();

        // Returning true marks the click as handled.
        return true;
    }
}
