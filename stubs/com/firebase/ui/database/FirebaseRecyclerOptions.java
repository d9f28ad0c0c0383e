// Stand-in for FirebaseUI's FirebaseRecyclerOptions: what a FirebaseRecyclerAdapter shows and for how long.
package com.firebase.ui.database;

import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.database.DatabaseReference;

import java.util.Objects;

/** The location whose children are listed, their model class and an optional lifecycle owner. */
public final class FirebaseRecyclerOptions<T> {
    /**
     * The real Builder.setQuery accepts any Query, not only a DatabaseReference, and the real
     * options expose the parsed snapshots through getSnapshots().
     */
    final DatabaseReference query;
    final Class<T> modelClass;
    final LifecycleOwner owner;

    private FirebaseRecyclerOptions(DatabaseReference query, Class<T> modelClass, LifecycleOwner owner) {
        this.query = query;
        this.modelClass = modelClass;
        this.owner = owner;
    }

    public static final class Builder<T> {
        private DatabaseReference query;
        private Class<T> modelClass;
        private LifecycleOwner owner;

        public Builder() {
        }

        /** Lists the children of {@code query}, each mapped with getValue(modelClass). */
        public Builder<T> setQuery(DatabaseReference query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        /** The adapter stops listening when {@code owner} is destroyed. */
        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            Objects.requireNonNull(query, "setQuery() was not called");
            return new FirebaseRecyclerOptions<>(query, modelClass, owner);
        }
    }
}
