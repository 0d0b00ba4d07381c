// Stand-in for the sign-in service's FirebaseAuthInvalidUserException: a missing or disabled account.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
