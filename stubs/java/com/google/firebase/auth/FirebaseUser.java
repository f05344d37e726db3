// Stand-in for Firebase Auth's FirebaseUser: the signed-in user with the ID token that the sign-in result carried.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String idToken;

    public FirebaseUser(String idToken) { this.idToken = idToken; }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) { return Tasks.forResult(new GetTokenResult(idToken)); }
}
