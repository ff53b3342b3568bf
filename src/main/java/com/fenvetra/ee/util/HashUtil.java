/*
 * Folds a long into an int by XOR of its two halves, so 1L<<32 gives 1.
 */
package com.fenvetra.ee.util;

public final class HashUtil {
    private HashUtil() {
    }

    public static int hashLong(long v) {
        return (int) (v ^ (v >>> 32));
    }
}
