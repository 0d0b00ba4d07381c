// Stand-in for the task library's shortened cancellation listener (not served by any registry here).
package com.google.android.gms.d;

public interface c {
    void a();
}
