// Stand-in for the task library's shortened outcome listener (not served by any registry here).
package com.google.android.gms.d;

public interface d<TResult> {
    void a(TResult result);

    void a(Exception exception);
}
