// Stand-in for the task library's shortened Continuation (not served by any registry here).
package com.google.android.gms.d;

public interface a<TResult, TContinuationResult> {
    TContinuationResult a(f<TResult> task) throws Exception;
}
