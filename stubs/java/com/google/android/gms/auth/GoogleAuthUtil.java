// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth-base, whose served class asks the Play services
// app for tokens; no device here has that app). Google sign-in is a sign-in service of the device: for a Google account
// on the device (AccountManager) getToken answers an unsigned ID token made for that account and the scope's audience;
// for any other account it fails as the service does. This class stands ahead of the served one on the class path.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {}

    public static String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        if (!Arrays.asList(AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            throw new GoogleAuthException("BadAuthentication");
        }
        try {
            JSONObject claims = new JSONObject().put("iss", "accounts.google.com").put("email", account.name)
                    .put("aud", scope.substring(scope.lastIndexOf(':') + 1)).put("iat", System.currentTimeMillis() / 1000);
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        } catch (JSONException e) {
            throw new GoogleAuthException(e.getMessage());
        }
    }

    /** Tokens are made afresh on each request and kept nowhere, so there is nothing to clear. */
    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
