// Stand-in for the play-services precondition helper (not served by any registry here).
package com.google.android.gms.common.internal;

public final class Preconditions {
    private Preconditions() {}

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) throw new NullPointerException(String.valueOf(errorMessage));
        return reference;
    }
}
