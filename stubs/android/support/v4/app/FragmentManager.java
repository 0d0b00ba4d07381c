// Stand-in for the support library's FragmentManager (served only as AAR archives): it wraps the
// framework's and maps its fragments back to the app's.
package android.support.v4.app;

import android.support.v4.a.i;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public FragmentTransaction a() {
        return beginTransaction();
    }

    public i findFragmentByTag(String tag) {
        android.app.Fragment found = manager.findFragmentByTag(tag);
        return found instanceof i.Host ? ((i.Host) found).fragment : null;
    }

    public i a(String tag) {
        return findFragmentByTag(tag);
    }

    /** Pops the back stack up to the entry of that name (with it, for POP_BACK_STACK_INCLUSIVE). */
    public void a(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    /** Pops the back stack once. */
    public void b() {
        manager.popBackStack();
    }

    /** The number of back-stack entries. */
    public int d() {
        return manager.getBackStackEntryCount();
    }
}
