/*
 * areEqual and isEqual both use Objects.deepEquals, while isSame compares references. For example,
 * two separate new int[]{1} arrays are equal but not the same.
 */
package com.fenvetra.ee.util.collections;

import java.util.Objects;

/** Null-safe equality; arrays compare by content. */
public final class ObjectEquality {
    private ObjectEquality() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    public static boolean isSame(Object a, Object b) {
        return a == b;
    }
}
