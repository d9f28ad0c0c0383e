// Stand-in for FirebaseUI's FirebaseRecyclerAdapter: a RecyclerView adapter over a database location's children.
package com.firebase.ui.database;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the children of the options' location (in key order) while listening, and refreshes the
 * list on the main thread after each change, then calls {@link #onDataChanged()}.
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<String> keys = new ArrayList<>();
    private final List<T> items = new ArrayList<>();
    private boolean listening;

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            keys.clear();
            items.clear();
            for (DataSnapshot child : snapshot.getChildren()) {
                keys.add(child.getKey());
                items.add(child.getValue(options.modelClass));
            }
            // Every change redraws the whole list here, whereas FirebaseUI notifies just the item
            // that was inserted, changed, moved or removed.
            notifyDataSetChanged();
            onDataChanged();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.w("FirebaseRecyclerAdapter", error.getMessage(), error.toException());
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
        if (options.owner != null) {
            // Only ON_DESTROY is watched in this stub, so the owner's start never begins listening
            // and its stop never ends it, unlike FirebaseUI, which starts on ON_START and stops on
            // ON_STOP.
            options.owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    stopListening();
                }
            });
        }
    }

    /** Starts listening; the list fills on the main thread. */
    public void startListening() {
        if (!listening) {
            listening = true;
            options.query.addValueEventListener(listener);
        }
    }

    /** Stops listening and empties the list. */
    public void stopListening() {
        if (listening) {
            listening = false;
            options.query.removeEventListener(listener);
            keys.clear();
            items.clear();
            notifyDataSetChanged();
        }
    }

    /** Called on the main thread after each refresh of the list. */
    public void onDataChanged() {
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** The database location of the item at {@code position}. */
    public DatabaseReference getRef(int position) {
        return options.query.child(keys.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
