// Stand-in for the realtime database's DatabaseError. The in-memory tree never refuses a read, so
// nothing makes one; the listeners that take it still compile against it.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    /** The message. */
    public String getMessage() {
        return message;
    }

    public Exception toException() {
        return new Exception(message);
    }
}
