// Stand-in for the task library's shortened OnCompleteListener (not served by any registry here).
package com.google.android.gms.d;

public interface b<TResult> {
    void onComplete(f<TResult> task);
}
