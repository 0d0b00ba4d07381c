// Stand-in for the task library's Task (not served by any registry here): a result that arrives
// later. Listeners run on the main looper, once each, after the call that added them returns.
// TaskCompletionSource is the task a producer completes.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    /** Whether the task completed with a result. */
    public abstract boolean isSuccessful();

    /** The failure of a completed task, or null. */
    public abstract Exception getException();

    public abstract TResult getResult();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
