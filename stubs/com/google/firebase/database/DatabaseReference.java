// Stand-in for the realtime database's DatabaseReference: a path in the FirebaseDatabase stand-in's
// tree. Writes answer tasks that have completed.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static long pushCount;

    DatabaseReference(List<String> path) {
        super(path, null);
    }

    /** The child at a path below this one. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseDatabase.join(this.path, path));
    }

    /** A new child with a fresh unique key. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            // Keys sort in the order they were made: the time, then a running count.
            return child(String.format("-%011x%05x", System.currentTimeMillis(), ++pushCount & 0xfffff));
        }
    }

    /** The last key of the path, or null at the root. */
    public String getKey() {
        return key();
    }

    /** Sets the value here. */
    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, value));
    }

    /** Writes each "/path" of the map below this one at once; a null removes that node. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(FirebaseDatabase.join(path, entry.getKey()), entry.getValue());
        }
        return write(values);
    }

    /** Removes the node. */
    public Task<Void> removeValue() {
        return setValue(null);
    }

    private static Task<Void> write(Map<List<String>, Object> values) {
        FirebaseDatabase.getInstance().write(values);
        return Tasks.forResult(null);
    }
}
