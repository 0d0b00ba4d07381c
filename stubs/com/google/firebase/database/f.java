// Stand-in for the realtime database's shortened FirebaseDatabase; FirebaseDatabase is its subclass.
package com.google.firebase.database;

public abstract class f {

    /** The one database. */
    public static f a() {
        return FirebaseDatabase.getInstance();
    }

    /** The reference at a path. */
    public abstract DatabaseReference a(String path);

    /** The root reference. */
    public abstract DatabaseReference b();
}
