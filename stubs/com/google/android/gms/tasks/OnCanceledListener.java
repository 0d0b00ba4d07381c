// Stand-in for the task library's OnCanceledListener (not served by any registry here).
package com.google.android.gms.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
