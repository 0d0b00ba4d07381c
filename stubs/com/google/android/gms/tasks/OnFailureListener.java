// Stand-in for the task library's OnFailureListener (not served by any registry here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
