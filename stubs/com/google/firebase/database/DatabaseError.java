// Stand-in for Firebase Realtime Database's DatabaseError: why a listener was cancelled.
package com.google.firebase.database;

/** An error reported to {@link ValueEventListener#onCancelled}. */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
