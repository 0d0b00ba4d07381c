package com.google.android.gms.d;

import java.util.concurrent.Executor;

final class j<TResult, TContinuationResult> implements c, d<TContinuationResult>, r<TResult> {
    final u<TContinuationResult> c;
    final a<TResult, f<TContinuationResult>> b;
    private final Executor a;

    public j(Executor executor, a<TResult, f<TContinuationResult>> continuation, u<TContinuationResult> completionSource) {
        this.a = executor;
        this.b = continuation;
        this.c = completionSource;
    }

    @Override
    public final void a() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void a(f<TResult> task) {
        this.a.execute(new k(this, task));
    }

    @Override
    public final void a(Exception exception) {
        this.c.a(exception);
    }

    @Override
    public final void a(TContinuationResult result) {
        this.c.a(result);
    }
}
