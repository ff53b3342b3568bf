/*
 * Overloads that pass straight to Arrays.fill, which sets indices from (inclusive) up to to
 * (exclusive) and throws when from > to or a bound is out of range.
 */
package com.fenvetra.ee.util.collections;

import java.util.Arrays;

public final class ArrayFillUtil {
    private ArrayFillUtil() {
    }

    public static void fill(short[] a, int from, int to, short v) {
        Arrays.fill(a, from, to, v);
    }

    public static void fill(int[] a, int from, int to, int v) {
        Arrays.fill(a, from, to, v);
    }

    public static void fill(Object[] a, int from, int to, Object v) {
        Arrays.fill(a, from, to, v);
    }
}
