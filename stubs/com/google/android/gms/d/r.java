// Stand-in for the task library's shortened completion listener (not served by any registry here).
package com.google.android.gms.d;

public interface r<TResult> {
    void a(f<TResult> task);
}
