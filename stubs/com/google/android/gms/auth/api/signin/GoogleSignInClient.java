// Stand-in for Google Sign-In's GoogleSignInClient: starts and ends a Google sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Made by {@link GoogleSignIn#getClient}. */
public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** The Intent to start for a result; the host answers as {@link GoogleSignIn} describes. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /** Completes at once; nothing is cached on this side. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
