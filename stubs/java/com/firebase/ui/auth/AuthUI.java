// Stand-in for FirebaseUI Auth's AuthUI (its served AAR needs Firebase Auth, which is not served). The sign-in intent
// names the sign-in action and the providers the app asked for; whoever plays the sign-in screen answers it with a
// result intent that IdpResponse.fromResultIntent reads.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() { return INSTANCE; }

    public SignInIntentBuilder createSignInIntentBuilder() { return new SignInIntentBuilder(); }

    public static class SignInIntentBuilder {
        private List<IdpConfig> providers = new ArrayList<>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = providers;
            return this;
        }

        public Intent build() {
            ArrayList<String> ids = new ArrayList<>();
            for (IdpConfig c : providers) ids.add(c.getProviderId());
            return new Intent(ACTION_SIGN_IN).putStringArrayListExtra("providers", ids);
        }
    }

    public static class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) { this.providerId = providerId; }

        public String getProviderId() { return providerId; }

        public static class PhoneBuilder {
            public IdpConfig build() { return new IdpConfig("phone"); }
        }
    }
}
