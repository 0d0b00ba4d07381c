// Stand-in for the realtime database's DataSnapshot: a copy of one node of the FirebaseDatabase
// stand-in's tree, with its children in the query's order.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final String orderByChild;

    DataSnapshot(String key, Object value, String orderByChild) {
        this.key = key;
        this.value = value;
        this.orderByChild = orderByChild;
    }

    public String getKey() {
        return key;
    }

    /** The children, in the query's order (by key when it has none). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue(), null));
            }
        }
        if (orderByChild != null) {
            // Stable sort over children already in key order, so ties stay ordered by key.
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot one, DataSnapshot other) {
                    return compareValues(one.childValue(orderByChild), other.childValue(orderByChild));
                }
            });
        }
        return children;
    }

    private Object childValue(String child) {
        return value instanceof Map ? ((Map<?, ?>) value).get(child) : null;
    }

    /** Null first, then false, true, numbers by value, strings in order, and nodes last. */
    private static int compareValues(Object one, Object other) {
        int rank = Integer.compare(rank(one), rank(other));
        if (rank != 0) return rank;
        if (one instanceof Boolean) return ((Boolean) one).compareTo((Boolean) other);
        if (one instanceof Number) return Double.compare(((Number) one).doubleValue(), ((Number) other).doubleValue());
        if (one instanceof String) return ((String) one).compareTo((String) other);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    /** The raw value: a String, Long, Boolean, Double or Map, or null. */
    public Object getValue() {
        return value;
    }

    /**
     * The value as the type: the value itself when it is one, else a new instance whose fields are
     * filled from the keys of the same name. A missing node gives null.
     */
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type.isInstance(value)) return type.cast(value);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Cannot convert " + value + " to " + type.getName());
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Field field = field(type, (String) entry.getKey());
                if (field == null) continue;
                field.setAccessible(true);
                field.set(object, convert(entry.getValue(), field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot convert to " + type.getName(), e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) return field;
            }
        }
        return null;
    }

    private static Object convert(Object v, Class<?> type) {
        if (type == long.class || type == Long.class) return ((Number) v).longValue();
        if (type == double.class || type == Double.class) return ((Number) v).doubleValue();
        return v;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
