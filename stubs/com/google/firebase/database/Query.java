// Stand-in for the realtime database's Query: the children of a path, ordered by one child's value.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Query {
    final List<String> path;
    final String orderByChild;

    Query(List<String> path, String orderByChild) {
        this.path = path;
        this.orderByChild = orderByChild;
    }

    /** Orders the children by the value of their child of that name. */
    public Query orderByChild(String child) {
        return new Query(path, child);
    }

    /** The last key of the path, or null at the root. */
    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Reads once: the listener gets the data as it stands when it is delivered. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value = FirebaseDatabase.getInstance().read(path);
                listener.onDataChange(new DataSnapshot(key(), value, orderByChild));
            }
        });
    }
}
