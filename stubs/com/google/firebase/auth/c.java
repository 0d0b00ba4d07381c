// Stand-in for the sign-in service's shortened email credential provider.
package com.google.firebase.auth;

public final class c {
    private c() {}

    public static AuthCredential a(String email, String password) {
        return new AuthCredential(email, password);
    }
}
