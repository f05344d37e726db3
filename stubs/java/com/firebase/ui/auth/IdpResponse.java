// Stand-in for FirebaseUI Auth's IdpResponse: read from the sign-in result intent's extras "providerType",
// "phoneNumber", "email", "token" and, on failure, "errorCode". A result with a token signs that user in to the
// FirebaseAuth stand-in.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class IdpResponse {
    private final String providerType, phoneNumber, email, idpToken;
    private final FirebaseUiException error;

    private IdpResponse(Intent data) {
        providerType = data.getStringExtra("providerType") != null ? data.getStringExtra("providerType") : "phone";
        phoneNumber = data.getStringExtra("phoneNumber");
        email = data.getStringExtra("email");
        idpToken = data.getStringExtra("token");
        error = data.hasExtra("errorCode") ? new FirebaseUiException(data.getIntExtra("errorCode", 0)) : null;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null) return null;
        IdpResponse r = new IdpResponse(data);
        if (r.error == null && r.idpToken != null) FirebaseAuth.getInstance().signIn(new FirebaseUser(r.idpToken));
        return r;
    }

    public String getProviderType() { return providerType; }

    public String getPhoneNumber() { return phoneNumber; }

    public String getEmail() { return email; }

    public String getIdpToken() { return idpToken; }

    public FirebaseUiException getError() { return error; }
}
