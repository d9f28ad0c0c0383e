// Stand-in for Firebase Auth's AdditionalUserInfo: extra facts about a sign-in.
package com.google.firebase.auth;

/** Part of an {@link AuthResult}. */
public class AdditionalUserInfo {
    private final boolean newUser;

    AdditionalUserInfo(boolean newUser) {
        this.newUser = newUser;
    }

    /** True on the account's first sign-in in this process. */
    public boolean isNewUser() {
        return newUser;
    }
}
