// Stand-in for the task library's shortened continuation runner (not served by any registry here).
package com.google.android.gms.d;

/**
 * Applies j's continuation to the finished task and hands the next task's outcome, or the
 * continuation's exception, to j.
 */
final class k<TResult, TContinuationResult> implements Runnable {
    private final j<TResult, TContinuationResult> listener;
    private final f<TResult> task;

    k(j<TResult, TContinuationResult> listener, f<TResult> task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public void run() {
        final f<TContinuationResult> next;
        try {
            next = listener.b.a(task);
        } catch (Exception e) {
            listener.a(e);
            return;
        }
        if (next == null) {
            listener.a(new NullPointerException("Continuation returned null"));
            return;
        }
        next.a(new b<TContinuationResult>() {
            @Override
            public void onComplete(f<TContinuationResult> done) {
                if (done.a()) {
                    listener.a(done.getResult());
                } else {
                    listener.a(done.c());
                }
            }
        });
    }
}
