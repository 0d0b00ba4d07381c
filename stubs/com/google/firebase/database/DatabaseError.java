// Stand-in for the realtime database's DatabaseError. The in-memory tree never refuses a read, so
// nothing makes one; the listeners that take it still compile against it.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    /** The message. */
    public String b() {
        return message;
    }

    public Exception c() {
        return new Exception(message);
    }

    public Exception toException() {
        return c();
    }
}
