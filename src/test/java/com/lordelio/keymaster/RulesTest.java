/*
 * Checks the pieces the screens rely on, without any screen: encryption round trips and a fixed
 * cipher, the ordered results of the crypto thread, the three field checks with their error texts,
 * and the task factories. Each helper is called directly, and its return value or its effect on a
 * field is asserted.
 */
package com.lordelio.keymaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The rules the jobs rest on: the crypto, the field checks and the task factories. */
public class RulesTest extends Harness {
    /** "the text" encrypted with "right password". */
    private static final String CIPHER =
            "dmqU37SJkDTtC1ahos/7AGTvOVpWL/13x7XtuhGxoqU=|OGdmXHZ8hG6bpHejsgguSg==|/Ix/CbzY29CNWnkYwb13dA==";

    @Test
    public void encryptThenDecryptGivesTheTextBackAndAWrongPasswordGivesNull() {
        assertEquals("entry text", Crypto.decrypt(Crypto.encrypt("entry text", "password"), "password"));
        assertEquals("the text", Crypto.decrypt(CIPHER, "right password"));
        // A wrong password yields null rather than throwing.
        assertNull(Crypto.decrypt(CIPHER, "wrong password"));
    }

    @Test
    public void cryptoThreadReturnsTheResultsInTheOrderOfTheWorkQueue() {
        LinkedBlockingQueue<String> work = new LinkedBlockingQueue<>();
        for (String text : new String[] {"one", "two", "three"}) work.add(Crypto.encrypt(text, "pw"));
        final List<List<String>> results = new ArrayList<>();
        // The thread reports through a handler on the main looper, so waitFor must run that looper
        // before the callback is seen. The result is copied at once, so later changes to the list
        // handed over cannot alter it.
        Crypto.CryptoThread thread = new Crypto.CryptoThread(new Handler(Looper.getMainLooper()),
                result -> results.add(new ArrayList<>(result)));
        thread.start();
        thread.prepareToWork();
        // Three items queued as one piece of work come back as one list, in queue order.
        thread.requestToWork(Crypto.CryptoThread.DECRYPT, work, "pw");
        waitFor(() -> !results.isEmpty());
        thread.quitSafely();
        assertEquals(Arrays.asList("one", "two", "three"), results.get(0));
    }

    @Test
    public void fieldChecksSetTheErrorOnFailureAndClearItOtherwise() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        EditText confirm = new EditText(RuntimeEnvironment.getApplication());
        String empty = field.getContext().getString(R.string.emptyWarning);

        // Each check returns true when the input fails and then sets the field's error; when the
        // input passes, it clears the error. A single space counts as not empty.
        assertTrue(MyFunctions.isTextEmpty(field, ""));
        assertEquals(empty, field.getError().toString());
        assertFalse(MyFunctions.isTextEmpty(field, " "));
        assertNull(field.getError());

        // Five characters fail and six pass, so the length limit lies between them.
        assertTrue(MyFunctions.validatePW(field, "12345"));
        assertEquals(field.getContext().getString(R.string.invalidPassword), field.getError().toString());
        assertFalse(MyFunctions.validatePW(field, "123456"));
        assertNull(field.getError());

        String mismatch = field.getContext().getString(R.string.failToConfirm);
        // A mismatch marks both fields with the same error, and a match clears both.
        assertTrue(MyFunctions.confirmPW(field, "123456", confirm, "123457"));
        assertEquals(mismatch, field.getError().toString());
        assertEquals(mismatch, confirm.getError().toString());
        assertFalse(MyFunctions.confirmPW(field, "123456", confirm, "123456"));
        assertNull(field.getError());
        assertNull(confirm.getError());
    }

    @Test
    public void taskFactoriesCompleteWithTheResultTheExceptionOrTheCallablesOutcome() throws Exception {
        Task<String> done = Tasks.forResult("value");
        assertTrue(done.isSuccessful());
        assertEquals("value", done.getResult());

        Exception failure = new Exception("failed");
        Task<String> failed = Tasks.forException(failure);
        assertFalse(failed.isSuccessful());
        assertSame(failure, failed.getException());

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Task<Integer> called = Tasks.call(executor, () -> 42);
        Task<Integer> threw = Tasks.call(executor, () -> {
            throw new IllegalStateException("no value");
        });
        // Shutting down and awaiting termination ensures both queued callables have finished
        // before their tasks are read.
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(42), called.getResult());
        // A callable that throws completes its task with that exception instead of a result.
        assertTrue(threw.getException() instanceof IllegalStateException);
    }
}
