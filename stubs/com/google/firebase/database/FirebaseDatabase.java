// Stand-in for the realtime database's FirebaseDatabase (its server is not served by any registry
// here): one JSON-like tree held in memory for the life of the process, made of nested maps of
// String, Long, Boolean and Double. Writes apply at once; reads are delivered on the main looper
// with the data as it stands then.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private Object root;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** The reference at a path. */
    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** The root reference. */
    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    /** The path below base, split at its slashes. */
    static List<String> join(List<String> base, String path) {
        List<String> joined = new ArrayList<>(base);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) joined.add(key);
        }
        return joined;
    }

    /** A copy of the value at the path, or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Writes every value at its path in one step; a null removes the node. */
    synchronized void write(Map<List<String>, Object> values) {
        long now = System.currentTimeMillis();
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            root = put(root, entry.getKey(), 0, normalize(entry.getValue(), now));
        }
    }

    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) return value;
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        String key = path.get(depth);
        Object child = put(map.get(key), path, depth + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    private static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (ServerValue.TIMESTAMP.equals(value)) return now;
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue(), now);
                if (child != null) map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        throw new IllegalArgumentException("Cannot store a " + value.getClass().getName());
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }
}
