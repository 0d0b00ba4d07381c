/*
 * Covers login and sign-up end to end. Accounts are made directly through FirebaseAuth and the
 * database. MainActivity, or a FrameActivity hosting the sign-up or verifying screen, is then
 * driven by typing into fields and clicking. Results are read from the intents the activity
 * starts, from toasts and field errors, and from the database paths written. The other test
 * classes also use the static helpers login, type, logIn and waitForToast.
 */
package com.lordelio.keymaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: log in, remember me, sign up, verify the email. */
public class SignInTest extends Harness {

    static MainActivity login() {
        // Each call builds a new MainActivity through its full start-up, which the remember-me
        // test uses to see what a later start restores.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void logIn(MainActivity main, String email, String password) {
        type(main, R.id.main_email, email);
        type(main, R.id.main_password, password);
        main.findViewById(R.id.main_loginBtn).performClick();
    }

    static void waitForToast(int message) {
        // The string is resolved once. The wait then compares it with the text of the latest
        // toast, which stays until another toast or a reset.
        final String text = org.robolectric.RuntimeEnvironment.getApplication().getString(message);
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logInOpensTheListWithTheMasterPassword() {
        String email = newEmail();
        String uid = account(email, true).getUid();
        // Signing out after account forces the login to go through the email and password typed
        // below.
        FirebaseAuth.getInstance().signOut();
        MainActivity main = login();
        logIn(main, email, PASSWORD);
        Intent list = started(main);
        assertEquals(FrameActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(FrameActivity.LISTDATA, list.getStringExtra(FrameActivity.FRAGMENT_NAME));
        // The list receives the master password in plain form as an extra, matching the value that
        // account stored encrypted under the login password.
        assertEquals(MPW, list.getStringExtra(MainActivity.MASTER_PASSWORD));
        assertTrue(main.isFinishing());
        assertTrue(read("user/" + uid + "/lastLogin") instanceof Long);
    }

    @Test
    public void logInRefusesEmptyFieldsWrongPasswordsUnknownAndUnverifiedEmails() {
        MainActivity main = login();
        // One MainActivity takes all four attempts; started consumes each started intent, so later
        // checks see only their own.
        logIn(main, "", PASSWORD);
        assertNotNull(((EditText) main.findViewById(R.id.main_email)).getError());
        // An empty email is caught by the field check before any sign-in, so nothing is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        String email = newEmail();
        account(email, true);
        logIn(main, email, "not the password");
        // A known email with a wrong password opens the denied screen rather than a toast.
        assertEquals(FrameActivity.DENIED, started(main).getStringExtra(FrameActivity.FRAGMENT_NAME));

        logIn(main, newEmail(), PASSWORD);
        waitForToast(R.string.login_notYetUser);

        String unverified = newEmail();
        account(unverified, false);
        logIn(main, unverified, PASSWORD);
        Intent verifying = started(main);
        assertEquals(FrameActivity.VERIFYING, verifying.getStringExtra(FrameActivity.FRAGMENT_NAME));
        // An unverified account goes to the verifying screen, which gets the login password as an
        // extra.
        assertEquals(PASSWORD, verifying.getStringExtra(MainActivity.PASSWORD));
    }

    @Test
    public void rememberMeFillsTheEmailOnTheNextStartAndUncheckedKeepsNothing() {
        String email = newEmail();
        account(email, true);
        MainActivity first = login();
        // The box is ticked before the login, and this login is sent by the done action of the
        // password field instead of the button.
        first.findViewById(R.id.main_rememberCheck).performClick();
        type(first, R.id.main_email, email);
        type(first, R.id.main_password, PASSWORD);
        ((EditText) first.findViewById(R.id.main_password)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        started(first);

        MainActivity second = login();
        assertEquals(email, text(second, R.id.main_email));
        assertTrue(((CheckBox) second.findViewById(R.id.main_rememberCheck)).isChecked());
        // Unticking on the second start and logging in again clears what was remembered, as the
        // third start shows.
        second.findViewById(R.id.main_rememberCheck).performClick();
        logIn(second, email, PASSWORD);
        started(second);

        MainActivity third = login();
        assertEquals("", text(third, R.id.main_email));
        assertFalse(((CheckBox) third.findViewById(R.id.main_rememberCheck)).isChecked());
    }

    static FrameActivity signUp(String email, String admissionKey) {
        FirebaseDatabase.getInstance().getReference("admissionKey/admissionKey").setValue("open sesame");
        return submit(frame(FrameActivity.SIGNUP, null, null), email, admissionKey);
    }

    /**
     * The password and its confirmation always match here, so a failure comes from the email or
     * the admission key.
     */
    static FrameActivity submit(FrameActivity frame, String email, String admissionKey) {
        type(frame, R.id.email_signup, email);
        type(frame, R.id.password_signup, PASSWORD);
        type(frame, R.id.confirm_signup, PASSWORD);
        type(frame, R.id.name_signup, "Ann");
        type(frame, R.id.adkey_signup, admissionKey);
        frame.findViewById(R.id.signUpBtn).performClick();
        return frame;
    }

    @Test
    public void signUpCreatesTheAccountWithAMasterPasswordThatThePasswordOpens() {
        String email = newEmail();
        FrameActivity frame = signUp(email, "open sesame");
        assertEquals(MainActivity.class.getName(), started(frame).getComponent().getClassName());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(email, user.getEmail());
        assertEquals("Ann", user.getDisplayName());
        // Only that the stored master password opens with the sign-up password is checked, not its
        // value.
        assertNotNull(Crypto.decrypt((String) read("keyManager/" + user.getUid() + "/mpw"), PASSWORD));
        assertTrue(read("user/" + user.getUid() + "/joinIn") instanceof Long);
        assertTrue("the verification mail went out", FirebaseAuth.getInstance().confirmEmail(email));
    }

    @Test
    public void leavingTheSignUpBeforeTheAnswersStillMakesTheAccount() {
        FirebaseDatabase.getInstance().getReference("admissionKey/admissionKey").setValue("open sesame");
        ActivityController<FrameActivity> controller = Robolectric.buildActivity(FrameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                        .putExtra(FrameActivity.FRAGMENT_NAME, FrameActivity.SIGNUP)).setup();
        idle();
        String email = newEmail();
        submit(controller.get(), email, "open sesame");
        // The activity is torn down right after the submit, before the answers arrive; the account
        // and master password must still be stored.
        controller.pause().stop().destroy();
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(email, user.getEmail());
        assertNotNull(Crypto.decrypt((String) read("keyManager/" + user.getUid() + "/mpw"), PASSWORD));
    }

    @Test
    public void signUpWithAWrongAdmissionKeyShowsTheDeniedScreen() {
        String email = newEmail();
        FrameActivity frame = signUp(email, "wrong key");
        idle();
        assertEquals(frame.getString(R.string.denied_reason1), text(frame, R.id.deniedText));
        // The failed sign-in shows that a wrong key creates no account.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD).isSuccessful());
    }

    @Test
    public void signUpWithATakenOrMalformedEmailToastsAndMarksTheField() {
        String taken = newEmail();
        account(taken, true);
        FrameActivity frame = signUp(taken, "open sesame");
        waitForToast(R.string.emailInUse);
        assertEquals(frame.getString(R.string.emailInUse), ((EditText) frame.findViewById(R.id.email_signup)).getError().toString());

        // The same form is submitted again with a malformed address, which gets its own toast and
        // starts nothing.
        type(frame, R.id.email_signup, "no-at-sign.example.com");
        frame.findViewById(R.id.signUpBtn).performClick();
        waitForToast(R.string.badEmailFormat);
        assertNull(shadowOf(frame).getNextStartedActivity());
    }

    @Test
    public void verifyingReturnsToTheLoginAfterSixtyFailedChecks() {
        account(newEmail(), false);
        FrameActivity frame = frame(FrameActivity.VERIFYING, MainActivity.PASSWORD, PASSWORD);
        // 59 s of looper time is not enough for the screen to give up; 3 s more passes the limit
        // and the login is started.
        pause(59000);
        assertNull(shadowOf(frame).getNextStartedActivity());
        pause(3000);
        assertEquals(MainActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void verifyingOpensTheListOnceTheEmailIsConfirmed() {
        String email = newEmail();
        account(email, false);
        FrameActivity frame = frame(FrameActivity.VERIFYING, MainActivity.PASSWORD, PASSWORD);
        frame.findViewById(R.id.verifyingBtn).performClick();
        waitForToast(R.string.email_complete);
        // The button's toast comes first; 3 s more with the email still unconfirmed starts
        // nothing.
        pause(3000);
        assertNull(shadowOf(frame).getNextStartedActivity());

        assertTrue(FirebaseAuth.getInstance().confirmEmail(email));
        // Once the email is confirmed, the next check opens the list with the master password, as
        // a normal login would.
        Intent list = started(frame);
        assertEquals(FrameActivity.LISTDATA, list.getStringExtra(FrameActivity.FRAGMENT_NAME));
        assertEquals(MPW, list.getStringExtra(MainActivity.MASTER_PASSWORD));
    }
}
