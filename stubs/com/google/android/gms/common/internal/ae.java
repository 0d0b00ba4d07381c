// Stand-in for the play-services shortened precondition helper (not served by any registry here).
package com.google.android.gms.common.internal;

public final class ae {
    private ae() {}

    public static <T> T a(T reference, Object message) {
        if (reference == null) throw new NullPointerException(String.valueOf(message));
        return reference;
    }
}
