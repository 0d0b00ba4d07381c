// Stand-in for the realtime database's shortened ServerValue: k.a is ServerValue.TIMESTAMP.
package com.google.firebase.database;

import java.util.Map;

public class k extends ServerValue {
    public static final Map<String, String> a = TIMESTAMP;
}
