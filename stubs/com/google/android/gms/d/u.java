// Stand-in for the task library's shortened task completion source (not served by any registry
// here): the task that a producer completes once, with a result or a failure.
package com.google.android.gms.d;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public final class u<TResult> extends Task<TResult> {
    private final List<b<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /** Completes the task with a result. */
    public void a(TResult value) {
        finish(value, null);
    }

    /** Completes the task with a failure. */
    public void a(Exception failure) {
        finish(null, failure);
    }

    private void finish(TResult value, Exception failure) {
        List<b<TResult>> waiting;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = failure;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (b<TResult> listener : waiting) post(listener);
    }

    private void post(final b<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(u.this);
            }
        });
    }

    @Override
    public synchronized boolean a() {
        return complete && exception == null;
    }

    @Override
    public synchronized Exception c() {
        return exception;
    }

    @Override
    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    @Override
    public f<TResult> a(b<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }
}
