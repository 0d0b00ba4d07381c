package com.google.android.gms.d;

import com.google.android.gms.common.internal.ae;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class i {
    public static <TResult> f<TResult> a(Exception exception) {
        u<TResult> completionSource = new u<>();
        completionSource.a(exception);
        return completionSource;
    }

    public static <TResult> f<TResult> a(TResult result) {
        u<TResult> completionSource = new u<>();
        completionSource.a(result);
        return completionSource;
    }

    public static <TResult> f<TResult> a(Executor executor, Callable<TResult> callable) {
        ae.a(executor, "Executor must not be null");
        ae.a(callable, "Callback must not be null");
        u<TResult> completionSource = new u<>();
        executor.execute(new v(completionSource, callable));
        return completionSource;
    }
}
