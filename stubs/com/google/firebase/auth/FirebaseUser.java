// Stand-in for Firebase Auth's FirebaseUser: the signed-in user's profile.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.Nullable;

/** Made by {@link FirebaseAuth#signInWithCredential}. */
public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    FirebaseUser(String uid, String email, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The profile photo, or null if there is none. */
    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
