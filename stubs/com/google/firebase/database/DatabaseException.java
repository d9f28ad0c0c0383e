// Stand-in for Firebase Realtime Database's DatabaseException: a failed database operation or mapping.
package com.google.firebase.database;

/** Thrown for values that cannot be stored or mapped, and made by {@link DatabaseError#toException()}. */
public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
