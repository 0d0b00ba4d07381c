// Stand-in for the sign-in service's FirebaseAuthException (a sign-in service is not rebuilt here).
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
