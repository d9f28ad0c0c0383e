// Stand-in for Firebase Auth's AuthCredential: proof of identity handed to FirebaseAuth.
package com.google.firebase.auth;

/** Made by {@link GoogleAuthProvider#getCredential}. */
public class AuthCredential {
    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
