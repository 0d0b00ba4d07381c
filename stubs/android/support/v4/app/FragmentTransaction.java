// Stand-in for the support library's FragmentTransaction (served only as AAR archives): it wraps
// the framework's, handing it the app fragments' hosts.
package android.support.v4.app;

import android.support.v4.a.i;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds a fragment with no container, as a dialog is. */
    public FragmentTransaction add(i fragment, String tag) {
        transaction.add(fragment.host, tag);
        return this;
    }

    public FragmentTransaction a(int containerId, i fragment, String tag) {
        transaction.add(containerId, fragment.host, tag);
        return this;
    }

    public FragmentTransaction a(int containerId, i fragment) {
        transaction.add(containerId, fragment.host);
        return this;
    }

    /** Replaces the fragments of the container. */
    public FragmentTransaction b(int containerId, i fragment, String tag) {
        transaction.replace(containerId, fragment.host, tag);
        return this;
    }

    /** Hides. */
    public FragmentTransaction b(i fragment) {
        transaction.hide(fragment.host);
        return this;
    }

    /** Shows. */
    public FragmentTransaction c(i fragment) {
        transaction.show(fragment.host);
        return this;
    }

    /** Removes. */
    public FragmentTransaction a(i fragment) {
        transaction.remove(fragment.host);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public FragmentTransaction a(String name) {
        return addToBackStack(name);
    }

    /** Commits. */
    public int b() {
        return transaction.commit();
    }
}
