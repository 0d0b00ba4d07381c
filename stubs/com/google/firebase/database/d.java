// Stand-in for the realtime database's shortened DatabaseReference; DatabaseReference is its subclass.
package com.google.firebase.database;

import java.util.List;

public abstract class d extends Query {

    d(List<String> path) {
        super(path, null);
    }

    /** The child at a path below this one. */
    public abstract DatabaseReference a(String path);

    /** A new child with a fresh unique key. */
    public abstract DatabaseReference a();
}
