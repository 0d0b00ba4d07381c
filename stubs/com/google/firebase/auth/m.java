// Stand-in for the sign-in service's shortened user class; FirebaseUser is its subclass.
package com.google.firebase.auth;

public abstract class m {
    /** The user's id. */
    public abstract String g();
}
