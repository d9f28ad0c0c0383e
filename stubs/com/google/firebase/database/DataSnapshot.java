// Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging copy of the data at a location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The data at one location when it was read; children come in key order. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /** The snapshot of {@code path} ("a/b" allowed) below this one; empty if absent. */
    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.at(value, DatabaseReference.split(path)));
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** The data as {@code valueType}: String, Long, Integer, Double, Boolean, Map, List or a bean. */
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.toObject(value, valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // Children come in plain string order here, while real Firebase puts integer-like keys
        // first in numeric order, so "10" follows "9" there but precedes it here.
        if (value instanceof Map) {
            for (Object key : ((Map<?, ?>) value).keySet()) {
                children.add(child((String) key));
            }
        }
        return children;
    }
}
