// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory JSON-like tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Holds the data as nested sorted maps with String, Long, Double, Boolean and List leaves.
 * A write replaces the maps along its path (older snapshots stay unchanged) and tells every
 * value listener whose data changed; listeners are called on the Android main thread.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Object lock = new Object();
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** A reference to {@code path} ("a/b/c"; "" is the root). */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    void write(String[] path, Object value) {
        synchronized (lock) {
            Object old = root;
            root = put(root, path, 0, value);
            for (Registration r : registrations) {
                Object now = at(root, r.ref.path);
                if (!Objects.equals(at(old, r.ref.path), now)) {
                    // No registration is ever sent onCancelled here, while real Firebase calls it
                    // when security rules deny the read and then drops the listener.
                    deliver(r, now);
                }
            }
        }
    }

    void listen(DatabaseReference ref, ValueEventListener listener, boolean once) {
        synchronized (lock) {
            Registration r = new Registration(ref, listener);
            if (!once) {
                registrations.add(r);
            }
            deliver(r, at(root, ref.path));
        }
    }

    void unlisten(DatabaseReference ref, ValueEventListener listener) {
        synchronized (lock) {
            registrations.removeIf(r -> {
                boolean match = r.listener == listener && Arrays.equals(r.ref.path, ref.path);
                if (match) {
                    r.active = false;
                }
                return match;
            });
        }
    }

    private static void deliver(Registration r, Object value) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.active) {
                r.listener.onDataChange(new DataSnapshot(r.ref, value));
            }
        });
    }

    /** The stored value at {@code path} below {@code node}, or null. */
    static Object at(Object node, String[] path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) {
            // A List stays one leaf in this tree, while real Firebase stores arrays as children
            // keyed 0, 1, 2 that can be read or written one by one.
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        if (node instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> old = (Map<String, Object>) node;
            map.putAll(old);
        }
        Object child = put(map.get(path[i]), path, i + 1, value);
        if (child == null) {
            map.remove(path[i]);
        } else {
            map.put(path[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static final class Registration {
        final DatabaseReference ref;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(DatabaseReference ref, ValueEventListener listener) {
            this.ref = ref;
            this.listener = listener;
        }
    }
}
