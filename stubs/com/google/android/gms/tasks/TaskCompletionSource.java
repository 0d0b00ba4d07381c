// Stand-in for the task library's TaskCompletionSource (not served by any registry here): here it is
// itself the task that a producer completes once, with a result or a failure.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Records one completion under its own lock, then posts each waiting or later listener to the main
 * looper.
 */
public final class TaskCompletionSource<TResult> extends Task<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /** Completes the task with a result. */
    public void setResult(TResult value) {
        finish(value, null);
    }

    /** Completes the task with a failure. */
    public void setException(Exception failure) {
        finish(null, failure);
    }

    private void finish(TResult value, Exception failure) {
        List<OnCompleteListener<TResult>> waiting;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = failure;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : waiting) post(listener);
    }

    private void post(final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(TaskCompletionSource.this);
            }
        });
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        // A failed task's getResult throws IllegalStateException wrapping the failure here, where
        // the library throws RuntimeExecutionException.
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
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
