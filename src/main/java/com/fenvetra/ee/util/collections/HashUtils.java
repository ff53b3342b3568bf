/*
 * All four methods return Arrays.deepHashCode, so nested arrays hash by content and a null array
 * gives 0.
 */
package com.fenvetra.ee.util.collections;

import java.util.Arrays;

/** Content hashes of values and arrays (null gives 0). */
public final class HashUtils {
    private HashUtils() {
    }

    public static int hash(Object... values) {
        // Passing a single Object[] spreads it as the varargs, so hash(arr) equals hashOf(arr).
        return Arrays.deepHashCode(values);
    }

    public static int hashOf(Object[] values) {
        return Arrays.deepHashCode(values);
    }

    public static int hashArray(Object[] values) {
        return Arrays.deepHashCode(values);
    }

    public static int arrayHash(Object[] values) {
        return Arrays.deepHashCode(values);
    }
}
