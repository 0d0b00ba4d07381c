// Stand-in for the task library's shortened callable runner (not served by any registry here).
package com.google.android.gms.d;

import java.util.concurrent.Callable;

/** Runs the callable and completes the task with its value or its exception. */
final class v<TResult> implements Runnable {
    private final u<TResult> task;
    private final Callable<TResult> callable;

    v(u<TResult> task, Callable<TResult> callable) {
        this.task = task;
        this.callable = callable;
    }

    @Override
    public void run() {
        try {
            task.a(callable.call());
        } catch (Exception e) {
            task.a(e);
        }
    }
}
