package com.privera.android.horque.thirdparty;

/**
 * Type codes of analytics event values: -1 null, 0 String, 1 Boolean, 2 Integer, 3 Short,
 * 4 Float, 5 Double. Any other type gives the fallback code.
 */
public final class EventValueType {
    public static int classify(Object value, int fallback) {
        if (value == null) return -1;
        if (value instanceof String) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Integer) return 2;
        if (value instanceof Short) return 3;
        if (value instanceof Float) return 4;
        if (value instanceof Double) return 5;
        return fallback;
    }
}
