/*
 * Static helpers that treat null as an ordinary value: two nulls are equal, null hashes to 0, and
 * null prints as "null".
 */
package com.amazon.weather.util;

/**
 * equals, hashCode and toString that accept null.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    public static boolean nullSafeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int nullSafeHashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    public static String nullSafeToString(Object o) {
        return String.valueOf(o);
    }
}
