package com.tallanix.mobile.android.firebasemodels;

/**
 * The sign-up node of the realtime database: the sign-up link and the alert shown with it.
 */
public class SignupModel {
    public String link;
    public String alertTitle;
    public String alertMessage;

    public String getLink() {
        return link;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertMessage() {
        return alertMessage;
    }
}
