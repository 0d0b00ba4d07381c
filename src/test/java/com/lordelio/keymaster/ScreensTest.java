/*
 * Exercises the screens around the list: the about dialog, the profile with its name, email and
 * password changes and account deletion, logging out, the error screen for an unknown fragment
 * name, and the network check. Most tests start from a signed-in list and reach each screen
 * through the toolbar menu. They then assert on view texts, toasts, started intents and database
 * paths read back.
 */
package com.lordelio.keymaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 to 16: about, profile, log out, the error screen and the network check. */
public class ScreensTest extends Harness {

    @Test
    public void aboutShowsTheVersionAndATapDismissesIt() {
        account(newEmail(), true);
        FrameActivity activity = EntryTest.list(0);
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView about = dialog.findViewById(R.id.about_text);
        // Only the start of the about text is checked; whatever follows its first line is not
        // asserted.
        assertTrue(about.getText().toString().startsWith(activity.getString(R.string.version) + "1.0\n"));
        about.performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** A tap on a view: the down and the up. */
    static void tap(FrameActivity activity, int id) {
        // A real down and up at (1, 1) inside the view instead of performClick, so the view's
        // touch handling runs as it would for a finger.
        View view = activity.findViewById(id);
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 1, 1, down);
        touch(view, MotionEvent.ACTION_UP, 1, 1, down);
        idle();
    }

    static void press(FrameActivity activity, int button, int message) {
        // The last toast is cleared first, so one left over from an earlier step with the same
        // text cannot satisfy the wait.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        SignInTest.waitForToast(message);
    }

    @Test
    public void profileChangesTheNameAndThePasswordAndDeletesTheAccount() {
        String email = newEmail();
        FirebaseUser user = account(email, true);
        String uid = user.getUid();
        // The profile shows these two times, so they are set from the server clock. Only the label
        // and the first digit after it are checked, because the exact value changes each run.
        FirebaseDatabase.getInstance().getReference("user").child(uid).child("joinIn").setValue(ServerValue.TIMESTAMP);
        FirebaseDatabase.getInstance().getReference("user").child(uid).child("lastLogin").setValue(ServerValue.TIMESTAMP);
        entry("one", "1", false);
        FrameActivity activity = EntryTest.list(1);
        shadowOf(activity).clickMenuItem(R.id.menu_profile);
        idle();
        assertEquals(email, text(activity, R.id.profile_email));
        assertEquals("1", text(activity, R.id.profile_dataCount));
        assertTrue(text(activity, R.id.profile_join).startsWith(activity.getString(R.string.time_joinedIn) + "2"));
        assertTrue(text(activity, R.id.profile_lastLogin).startsWith(activity.getString(R.string.time_lastLogin) + "2"));

        tap(activity, R.id.profile_changeName_tl);
        SignInTest.type(activity, R.id.changeName_name, "Bob");
        press(activity, R.id.changeName_btn, R.string.update_complete);
        assertEquals("Bob", text(activity, R.id.profile_name));
        assertEquals("Bob", user.getDisplayName());

        String taken = newEmail();
        // account signs in as the new user, so the first user is signed in again before trying to
        // take the second user's email.
        account(taken, true);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        tap(activity, R.id.profile_changeEmail_bl);
        SignInTest.type(activity, R.id.changeEmail_email, taken);
        SignInTest.type(activity, R.id.changeEmail_password, PASSWORD);
        // The taken address is refused with emailInUse; the same form is then reused with a fresh
        // address that succeeds.
        press(activity, R.id.changeEmail_btn, R.string.emailInUse);
        email = newEmail();
        SignInTest.type(activity, R.id.changeEmail_email, email);
        press(activity, R.id.changeEmail_btn, R.string.update_complete);
        assertEquals(email, text(activity, R.id.profile_email));

        tap(activity, R.id.profile_changePassword_tr);
        SignInTest.type(activity, R.id.changePW_oldPW, "not the password");
        SignInTest.type(activity, R.id.changePW_newPW, "new secret");
        SignInTest.type(activity, R.id.changePW_newPWConfirm, "new secret");
        press(activity, R.id.changePW_btn, R.string.wrongPassword);
        SignInTest.type(activity, R.id.changePW_oldPW, PASSWORD);
        press(activity, R.id.changePW_btn, R.string.update_complete);
        // Changing the password re-encrypts the stored master password under the new one, so it
        // still decrypts to MPW.
        assertEquals(MPW, Crypto.decrypt((String) read("keyManager/" + uid + "/mpw"), "new secret"));

        tap(activity, R.id.profile_deleteAccount_br);
        SignInTest.type(activity, R.id.deleteAll_password, "new secret");
        press(activity, R.id.deleteAll_btn, R.string.delete_complete);
        assertEquals(MainActivity.class.getName(), started(activity).getComponent().getClassName());
        // Deleting the account removes the user's subtree in all four trees, signs out, and leaves
        // the old credentials unusable.
        for (String tree : new String[] {"keyManager/", "safe/", "table/", "user/"}) assertNull(read(tree + uid));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "new secret").isSuccessful());
    }

    @Test
    public void leavingTheProfileBeforeTheAnswerShowsNothing() {
        account(newEmail(), true);
        FrameActivity activity = EntryTest.list(0);
        shadowOf(activity).clickMenuItem(R.id.menu_profile);
        idle();
        tap(activity, R.id.profile_changePassword_tr);
        SignInTest.type(activity, R.id.changePW_oldPW, "not the password");
        SignInTest.type(activity, R.id.changePW_newPW, "new secret");
        SignInTest.type(activity, R.id.changePW_newPWConfirm, "new secret");
        // Back follows the click before the password check answers; the test passes when the late
        // answer leaves the list showing.
        activity.findViewById(R.id.changePW_btn).performClick();
        back(activity);
        idle();
        assertTrue(EntryTest.cardList(activity).isShown());
    }

    @Test
    public void logOutSignsOutAndOpensTheLoginInANewTask() {
        account(newEmail(), true);
        FrameActivity activity = EntryTest.list(0);
        shadowOf(activity).clickMenuItem(R.id.menu_logout);
        // This is checked straight after the click with no idle, so the sign-out happens within
        // the click itself.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent login = started(activity);
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK on the login intent drops the screens below it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void anUnknownFragmentNameShowsAnErrorNamingIt() {
        FrameActivity activity = frame("nowhere", null, null);
        // The unknown name is shown on its own last line of the error text.
        assertTrue(text(activity, R.id.errorText).endsWith("\nnowhere"));
        assertEquals(activity.getString(R.string.ErrorFragment_name), activity.getTitle());
    }

    @Test
    public void withoutTheNetworkABroadcastAndTheLogInToast() {
        final FrameActivity activity = frame(FrameActivity.DENIED, null, null);
        assertTrue(activity.isOnline());
        // The check host is pointed at a name under the reserved .invalid domain, which never
        // resolves; the finally block restores localhost.
        System.setProperty("network.check.host", "no-such-host.invalid");
        try {
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            final boolean[] onlineOnceDelivered = {false};
            // A runnable posted after the broadcast reads isOnline on a later looper turn. It must
            // still be true, so the broadcast returns before the host check finishes.
            new Handler(Looper.getMainLooper()).post(() -> onlineOnceDelivered[0] = activity.isOnline());
            idle();
            assertTrue("the broadcast does not wait for the ping", onlineOnceDelivered[0]);
            SignInTest.waitForToast(R.string.network_disconnected);
            assertFalse(activity.isOnline());

            // While the host is still unreachable, the login screen refuses with the
            // networkNotAvailable toast.
            MainActivity main = SignInTest.login();
            SignInTest.logIn(main, newEmail(), PASSWORD);
            assertEquals(main.getString(R.string.networkNotAvailable), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("network.check.host", "localhost");
        }
    }
}
