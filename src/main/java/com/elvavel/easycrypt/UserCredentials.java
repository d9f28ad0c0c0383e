/*
 * Holds a user id, email and password that are set once in the constructor and exposed only
 * through getters. Equality compares all three fields null-safely, and hashCode combines the same
 * three fields in the same order, so equal objects always hash alike.
 */
package com.elvavel.easycrypt;

import java.util.Objects;

public final class UserCredentials {

    private String userId;
    private String email;
    private String password;

    public UserCredentials(String userId, String email, String password) {
        this.userId = userId;
        this.email = email;
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true; // self check
        }
        if (!(other instanceof UserCredentials)) {
            return false;
        }
        UserCredentials userCredentials = (UserCredentials) other;
        return Objects.equals(this.userId, userCredentials.userId) && Objects.equals(this.email, userCredentials.email) && Objects.equals(this.password, userCredentials.password);
    }

    @Override
    public int hashCode() { // good to implement it, if overriding equals()
        // Builds ((h(userId) * 31 + h(email)) * 31) + h(password), where a null field counts as 0;
        // int overflow simply wraps around.
        int hashCode = ((userId != null ? userId.hashCode() : 0) * 31);
        hashCode = ((hashCode + (email != null ? email.hashCode() : 0)) * 31);
        return hashCode + (password != null ? password.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "User(userId=" + this.userId + ", email=" + this.email + ", password=" + this.password + ")";
    }

}
