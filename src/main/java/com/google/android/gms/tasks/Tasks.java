/*
 * Static factories for tasks backed by a TaskCompletionSource. forResult and forException complete
 * the source before returning it, so the task is already finished; call returns the source at once
 * and leaves completing it to a CallableRunner that the executor runs.
 */
package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {
    public static <TResult> Task<TResult> forException(Exception exception) {
        TaskCompletionSource<TResult> completionSource = new TaskCompletionSource<>();
        completionSource.setException(exception);
        return completionSource;
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskCompletionSource<TResult> completionSource = new TaskCompletionSource<>();
        completionSource.setResult(result);
        return completionSource;
    }

    public static <TResult> Task<TResult> call(Executor executor, Callable<TResult> callable) {
        // Both checks run before anything is queued, so a null argument fails here rather than on
        // the executor's thread.
        Preconditions.checkNotNull(executor, "Executor must not be null");
        Preconditions.checkNotNull(callable, "Callback must not be null");
        TaskCompletionSource<TResult> completionSource = new TaskCompletionSource<>();
        executor.execute(new CallableRunner(completionSource, callable));
        return completionSource;
    }
}
