package com.lordelio.keymaster;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share. The stand-ins keep their accounts and data for the whole run, so each
 * test makes its own account.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    private static final AtomicInteger COUNT = new AtomicInteger();
    static final String PASSWORD = "secret1";
    static final String MPW = "master password";

    static String newEmail() {
        return "user" + COUNT.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** An account as sign-up leaves it, signed in, with its master password stored. */
    static FirebaseUser account(String email, boolean verified) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, PASSWORD);
        FirebaseUser user = auth.getCurrentUser();
        FirebaseDatabase.getInstance().getReference("keyManager").child(user.getUid()).child("mpw").setValue(Crypto.encrypt(MPW, PASSWORD));
        if (verified) {
            user.sendEmailVerification();
            auth.confirmEmail(email);
        }
        return user;
    }

    /** Stores an entry of the signed-in user as AddFragment does, and gives its key. */
    static String entry(String title, String content, boolean star) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String key = FirebaseDatabase.getInstance().getReference("table").child(uid).push().getKey();
        Data data = new Data(Crypto.encrypt(title, MPW), MyFunctions.getFirstChar(title), star, 0);
        FirebaseDatabase.getInstance().getReference().updateChildren(MyFunctions.mapData(key,
                new DataContent(Crypto.encrypt(content, MPW)).toMap(), data.toMap()));
        return key;
    }

    /** The value at a path of the database, as a read delivers it. */
    static Object read(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    static FrameActivity frame(String fragmentName, String extraKey, String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameActivity.class)
                .putExtra(FrameActivity.FRAGMENT_NAME, fragmentName).putExtra(extraKey, extra);
        return start(intent);
    }

    /** Starts the activity of an intent as the phone would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits, running the main looper, for the activity to start another. */
    static Intent started(final Activity activity) {
        final Intent[] intent = {null};
        waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Back, with the pop that it queues run at once, before an answer that is still on its way. */
    static void back(Activity activity) {
        activity.onBackPressed();
        activity.getFragmentManager().executePendingTransactions();
    }

    static void idle() {
        pause(50);
    }

    /** Runs the main looper until the condition holds; the crypto work runs on its own thread. */
    static void waitFor(BooleanSupplier condition) {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries == 2000) fail("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Waits for the view to be on the screen with that text. */
    static void waitForText(final Activity activity, final int id, final String expected) {
        waitFor(() -> activity.findViewById(id) != null && expected.equals(text(activity, id)));
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        assertNotNull(view);
        return view.getText().toString();
    }

    /** A touch on a view at (x, y), in its own coordinates. */
    static void touch(View view, int action, float x, float y, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void pause(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
