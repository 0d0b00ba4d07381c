// Stand-in for the task library's shortened Task class (not served by any registry here).
package com.google.android.gms.d;

/**
 * A result that arrives later. Listeners run on the main looper, once each, after the call that
 * added them returns.
 */
public abstract class f<TResult> {

    /** Whether the task completed with a result. */
    public abstract boolean a();

    /** The failure of a completed task, or null. */
    public abstract Exception c();

    public abstract TResult getResult();

    public abstract f<TResult> a(b<TResult> listener);
}
