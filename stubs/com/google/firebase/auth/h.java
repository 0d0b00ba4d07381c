// Stand-in for the sign-in service's shortened invalid-credentials exception: refused credentials.
package com.google.firebase.auth;

public class h extends FirebaseAuthException {
    h(String errorCode, String message) {
        super(errorCode, message);
    }
}
