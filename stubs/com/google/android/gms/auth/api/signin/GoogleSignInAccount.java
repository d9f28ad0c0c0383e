// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in Google account's details.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** Made by {@link GoogleSignIn#getSignedInAccountFromIntent}. */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String id, String idToken, String email, String displayName, String photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The profile photo, or null if there is none. */
    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
