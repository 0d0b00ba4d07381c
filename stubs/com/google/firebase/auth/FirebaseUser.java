// Stand-in for the sign-in service's FirebaseUser: one account of the FirebaseAuth stand-in. The
// verification mail has no mailbox here: o() only records that it went out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseUser extends m {
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    String email;
    String password;
    String displayName;
    boolean verified;
    boolean mailSent;

    FirebaseUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    public String g() {
        return uid;
    }

    /** Whether the email is verified. */
    public boolean e() {
        return verified;
    }

    /** The display name. */
    public String a() {
        return displayName;
    }

    /** The email. */
    public String c() {
        return email;
    }

    /** The id token. */
    public Task<GetTokenResult> b(boolean forceRefresh) {
        return FirebaseAuth.answer(null, new GetTokenResult(UUID.randomUUID().toString()));
    }

    /** Sends the verification mail. */
    public Task<Void> o() {
        mailSent = true;
        return FirebaseAuth.answer(null, null);
    }

    /** Reloads the user: this object is the account itself, so it is always current. */
    public Task<Void> m() {
        return FirebaseAuth.answer(null, null);
    }

    /** Deletes the account, which signs it out. */
    public Task<Void> n() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.accounts.remove(email);
        if (auth.currentUser == this) auth.c();
        return FirebaseAuth.answer(null, null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return FirebaseAuth.answer(null, null);
    }

    /** Re-authenticates with the credential. */
    public Task<Void> a(AuthCredential credential) {
        boolean ok = email.equals(credential.email) && password.equals(credential.password);
        return FirebaseAuth.answer(ok ? null : new h("ERROR_WRONG_PASSWORD", "The password is wrong."), null);
    }

    /** Changes the email. */
    public Task<Void> b(String newEmail) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseAuthException failure = FirebaseAuth.badEmail(newEmail);
        if (failure == null && !newEmail.equals(email)) failure = auth.emailTaken(newEmail);
        if (failure == null) {
            auth.accounts.remove(email);
            email = newEmail;
            auth.accounts.put(email, this);
        }
        return FirebaseAuth.answer(failure, null);
    }

    /** Changes the password. */
    public Task<Void> c(String newPassword) {
        FirebaseAuthException failure = FirebaseAuth.weakPassword(newPassword);
        if (failure == null) password = newPassword;
        return FirebaseAuth.answer(failure, null);
    }
}
