/*
 * Chains a continuation that returns a task onto a finished task. onComplete hands the finished
 * task and this listener to a ContinuationRunner on the stored executor. As success and failure
 * listener, the same object copies any result or exception it receives into completionSource, the
 * task that callers hold.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

final class ContinueWithTaskCompletionListener<TResult, TContinuationResult> implements OnCanceledListener, OnSuccessListener<TContinuationResult>, OnFailureListener, OnCompleteListener<TResult> {
    final TaskCompletionSource<TContinuationResult> completionSource;
    final Continuation<TResult, Task<TContinuationResult>> continuation;
    private final Executor executor;

    public ContinueWithTaskCompletionListener(Executor executor, Continuation<TResult, Task<TContinuationResult>> continuation, TaskCompletionSource<TContinuationResult> completionSource) {
        this.executor = executor;
        this.continuation = continuation;
        this.completionSource = completionSource;
    }

    @Override
    public final void onCanceled() {
        // Cancellation is not forwarded; reaching here throws instead of completing
        // completionSource.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        this.executor.execute(new ContinuationRunner(this, task));
    }

    @Override
    public final void onFailure(Exception exception) {
        this.completionSource.setException(exception);
    }

    @Override
    public final void onSuccess(TContinuationResult result) {
        this.completionSource.setResult(result);
    }
}
