// Stand-in for the sign-in service's FirebaseUser: one account of the FirebaseAuth stand-in. The
// verification mail has no mailbox here: sendEmailVerification() only records that it went out.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * One account record that FirebaseAuth's map and current-user field hold directly, so each change
 * made here shows in both at once.
 */
public class FirebaseUser {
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

    public String getUid() {
        return uid;
    }

    public boolean isEmailVerified() {
        return verified;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // The forceRefresh argument is ignored: every call gives a fresh random token rather than
        // the library's signed ID token.
        return FirebaseAuth.answer(null, new GetTokenResult(UUID.randomUUID().toString()));
    }

    public Task<Void> sendEmailVerification() {
        mailSent = true;
        return FirebaseAuth.answer(null, null);
    }

    /** Reloads the user: this object is the account itself, so it is always current. */
    public Task<Void> reload() {
        return FirebaseAuth.answer(null, null);
    }

    /** Deletes the account, which signs it out. */
    public Task<Void> delete() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.accounts.remove(email);
        if (auth.currentUser == this) auth.signOut();
        return FirebaseAuth.answer(null, null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        displayName = request.displayName;
        return FirebaseAuth.answer(null, null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        boolean ok = email.equals(credential.email) && password.equals(credential.password);
        return FirebaseAuth.answer(ok ? null : new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is wrong."), null);
    }

    public Task<Void> updateEmail(String newEmail) {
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

    public Task<Void> updatePassword(String newPassword) {
        FirebaseAuthException failure = FirebaseAuth.weakPassword(newPassword);
        if (failure == null) password = newPassword;
        return FirebaseAuth.answer(failure, null);
    }
}
