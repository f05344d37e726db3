// Stand-in for Firebase Auth (not served): a plain sign-in service. The signed-in user is the one that the FirebaseUI
// stand-in's sign-in result named (IdpResponse.fromResultIntent); signOut forgets it.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() { return INSTANCE; }

    public synchronized FirebaseUser getCurrentUser() { return currentUser; }

    public synchronized void signOut() { currentUser = null; }

    /** Called by the sign-in stand-in when a sign-in succeeds. */
    public synchronized void signIn(FirebaseUser user) { currentUser = user; }
}
