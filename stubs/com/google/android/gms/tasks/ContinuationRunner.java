// Stand-in for the task library's continuation runner (not served by any registry here).
package com.google.android.gms.tasks;

/**
 * Applies the listener's continuation to the finished task and hands the next task's outcome, or the
 * continuation's exception, to the listener.
 */
final class ContinuationRunner<TResult, TContinuationResult> implements Runnable {
    private final ContinueWithTaskCompletionListener<TResult, TContinuationResult> listener;
    private final Task<TResult> task;

    ContinuationRunner(ContinueWithTaskCompletionListener<TResult, TContinuationResult> listener, Task<TResult> task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void run() {
        final Task<TContinuationResult> next;
        try {
            next = listener.continuation.then(task);
        } catch (Exception e) {
            listener.onFailure(e);
            return;
        }
        if (next == null) {
            listener.onFailure(new NullPointerException("Continuation returned null"));
            return;
        }
        next.addOnCompleteListener(new OnCompleteListener<TContinuationResult>() {
            @Override
            public void onComplete(Task<TContinuationResult> done) {
                if (done.isSuccessful()) {
                    listener.onSuccess(done.getResult());
                } else {
                    listener.onFailure(done.getException());
                }
            }
        });
    }
}
