// Stand-in for the support library's ActionBar under its shortened name (served only as AAR
// archives), on the framework's.
package android.support.v7.app;

import android.app.ActionBar;

public class a {
    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Shows or hides the back arrow. */
    public void b(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Enables or disables the home button. */
    public void a(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }
}
