// Stand-in for the task library's Task (not served by any registry here). Its shortened name f is
// the superclass; u is the task a producer completes.
package com.google.android.gms.tasks;

import android.app.Activity;

import com.google.android.gms.d.b;
import com.google.android.gms.d.f;

public abstract class Task<TResult> extends f<TResult> {

    public Exception getException() {
        return c();
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        a(new b<TResult>() {
            @Override
            public void onComplete(f<TResult> task) {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> a(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
