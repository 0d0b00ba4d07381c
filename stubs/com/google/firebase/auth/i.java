// Stand-in for the sign-in service's shortened invalid-user exception: a missing or disabled account.
package com.google.firebase.auth;

public class i extends FirebaseAuthException {
    i(String errorCode, String message) {
        super(errorCode, message);
    }
}
