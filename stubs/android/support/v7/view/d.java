// Stand-in for the support library's ContextThemeWrapper under its shortened name (served only as
// AAR archives).
package android.support.v7.view;

import android.content.Context;

public class d extends ContextThemeWrapper {

    public d(Context base, int themeResId) {
        super(base, themeResId);
    }
}
