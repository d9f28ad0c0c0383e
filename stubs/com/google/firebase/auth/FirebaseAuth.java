// Stand-in for Firebase Auth's FirebaseAuth: signs in accounts handed out by the Google Sign-In stand-in.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * One per process. A credential is accepted if its id token belongs to an account that
 * GoogleSignIn.getSignedInAccountFromIntent handed out; the user's uid is the account id.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /**
     * Held in memory only, unlike the real FirebaseAuth, which restores the signed-in user after
     * an app restart.
     */
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in at once; an unknown id token gives a failed task (IllegalArgumentException). */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = credential == null ? null : GoogleSignIn.findAccountByIdToken(credential.idToken);
        if (account == null) {
            // Real Firebase fails here with FirebaseAuthInvalidCredentialsException, not
            // IllegalArgumentException.
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed or has expired"));
        }
        FirebaseUser user = new FirebaseUser(account.getId(), account.getEmail(), account.getDisplayName(),
                account.getPhotoUrl());
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        currentUser = null;
    }
}
