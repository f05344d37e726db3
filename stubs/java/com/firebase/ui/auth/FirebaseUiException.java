// Stand-in for FirebaseUI Auth's FirebaseUiException: the error code of a failed sign-in.
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int errorCode) {
        super("sign-in failed: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
