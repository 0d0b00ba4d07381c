// Stand-in for the task library's OnCompleteListener (not served by any registry here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
