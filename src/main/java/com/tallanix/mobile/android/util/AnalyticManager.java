/*
 * Thin wrapper that forwards named events with a Bundle of parameters to Firebase Analytics, plus
 * constant holders for the event names and parameter keys used with it.
 */
package com.tallanix.mobile.android.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticManager
{

    /** Firebase Analytics */
    private FirebaseAnalytics mFirebaseAnalytics;
    private Context mContext;
    public AnalyticManager(Context context) {
        mContext = context;
        // getInstance returns the process-wide Firebase Analytics object, so several
        // AnalyticManager instances share one underlying logger.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String event, Bundle bundle) {
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Event names all share one prefix; Firebase limits event names to 40 letters, digits or
     * underscores, and the longest here is 33.
     */
    public static class Event {

        public static final String PRESS_LOGIN = "tallanix_press_login";
        public static final String GOOGLE_AUTH = "tallanix_google_auth";
        public static final String CHECK_PERMISSION = "tallanix_check_permission";
        public static final String C2CALL_PREPARE_SUCCESS = "tallanix_c2call_prepare_success";
        public static final String C2CALL_PREPARE_FAILURE = "tallanix_c2call_prepare_failure";
        public static final String C2CALL_REGISTER_SUCCESS = "tallanix_c2call_register_success";
        public static final String C2CALL_REGISTER_FAILURE = "tallanix_c2call_register_failure";
        public static final String FIREBASE_AUTH = "tallanix_firebase_auth";

        protected Event(){}
    }

    /**
     * Keys for entries in the Bundle passed to logEvent.
     */
    public static class Param {

        public static final String Source = "source";

        public static final String Term = "term";

        public static final String Value = "value";

        protected Param(){}
    }
}
