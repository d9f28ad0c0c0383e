// Stand-in for Firebase Realtime Database's ValueEventListener: receives the data at a location.
package com.google.firebase.database;

/** Called on the Android main thread. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
