// Stand-in for the task library's callable runner (not served by any registry here).
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;

/** Runs the callable and completes the task with its value or its exception. */
final class CallableRunner<TResult> implements Runnable {
    private final TaskCompletionSource<TResult> task;
    private final Callable<TResult> callable;

    CallableRunner(TaskCompletionSource<TResult> task, Callable<TResult> callable) {
        this.task = task;
        this.callable = callable;
    }

    @Override
    public void run() {
        try {
            task.setResult(callable.call());
        } catch (Exception e) {
            task.setException(e);
        }
    }
}
