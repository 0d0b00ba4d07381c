// Stand-in for the support library's FragmentManager (served only as AAR archives): it wraps the
// framework's and maps its fragments back to the app's.
package android.support.v4.app;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment found = manager.findFragmentByTag(tag);
        return found instanceof Fragment.Host ? ((Fragment.Host) found).fragment : null;
    }

    /** Pops the back stack up to the entry of that name (with it, for POP_BACK_STACK_INCLUSIVE). */
    public void popBackStack(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    public void popBackStack() {
        manager.popBackStack();
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }
}
