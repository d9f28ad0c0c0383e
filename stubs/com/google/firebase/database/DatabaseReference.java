// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reads, writes and listens at one path. Writes may come from any thread. */
public class DatabaseReference {
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static long pushCounter;

    private final FirebaseDatabase db;
    final String[] path;

    DatabaseReference(FirebaseDatabase db, String[] path) {
        this.db = db;
        this.path = path;
    }

    /** The reference at {@code pathString} ("a/b" allowed) below this one. */
    public DatabaseReference child(String pathString) {
        // No segment is checked for the characters . # $ [ ], which the real client rejects with
        // an exception.
        String[] extra = split(pathString);
        String[] joined = Arrays.copyOf(path, path.length + extra.length);
        System.arraycopy(extra, 0, joined, path.length, extra.length);
        return new DatabaseReference(db, joined);
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    /** The last path segment, or null for the root. */
    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /** Stores {@code value} here (beans through their getters); null removes the data. */
    public Task<Void> setValue(Object value) {
        db.write(path, ValueMapper.toStored(value));
        // The task is already complete here, while the real task completes only when the server
        // confirms the write and can fail, for example when permission is denied.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Calls {@code listener} once, on the main thread, with the current data. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    /** Calls {@code listener} on the main thread now and after every change of the data here. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    static String[] split(String pathString) {
        List<String> parts = new ArrayList<>();
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }

    /** 8 characters of milliseconds then 12 of a counter, in an alphabet that sorts as ASCII. */
    private static synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCounter = now == lastPushTime ? pushCounter + 1 : RANDOM.nextLong() >>> 8;
        lastPushTime = now;
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--, time >>>= 6) {
            key[i] = PUSH_CHARS.charAt((int) (time & 63));
        }
        long count = pushCounter;
        for (int i = 19; i >= 8; i--, count >>>= 6) {
            key[i] = PUSH_CHARS.charAt((int) (count & 63));
        }
        return new String(key);
    }
}
