// Stand-in for the sign-in service's FirebaseAuth (a sign-in service is not rebuilt here). It keeps
// the accounts in memory for the life of the process and computes each outcome from them; its
// tasks complete at once and call their listeners on the main looper.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** Accounts by email. */
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in with email and password. */
    public Task<Object> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email);
        FirebaseAuthException failure = badEmail(email);
        if (failure == null && user == null) {
            failure = new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "No account uses this email.");
        } else if (failure == null && !user.password.equals(password)) {
            failure = new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is wrong.");
        }
        if (failure == null) currentUser = user;
        return answer(failure, (Object) user);
    }

    /** Creates the account and signs it in. */
    public Task<Object> createUserWithEmailAndPassword(String email, String password) {
        FirebaseAuthException failure = badEmail(email);
        if (failure == null) failure = emailTaken(email);
        if (failure == null) failure = weakPassword(password);
        FirebaseUser user = null;
        if (failure == null) {
            user = new FirebaseUser(email, password);
            accounts.put(email, user);
            currentUser = user;
        }
        return answer(failure, (Object) user);
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Plays the person who clicks the link of the verification mail: marks the account verified
     * only if a mail was sent to it, and says whether it did.
     */
    public boolean confirmEmail(String email) {
        FirebaseUser user = accounts.get(email);
        if (user == null || !user.mailSent) return false;
        user.verified = true;
        return true;
    }

    static FirebaseAuthException badEmail(String email) {
        return EMAIL.matcher(email).matches() ? null
                : new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }

    FirebaseAuthException emailTaken(String email) {
        return accounts.containsKey(email)
                ? new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "Another account already uses this email.")
                : null;
    }

    static FirebaseAuthException weakPassword(String password) {
        return password.length() >= 6 ? null
                : new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The password must have at least 6 characters.");
    }

    /** A task that has completed with the failure, or with the result when there is none. */
    static <T> Task<T> answer(FirebaseAuthException failure, T result) {
        return failure != null ? Tasks.<T>forException(failure) : Tasks.forResult(result);
    }
}
