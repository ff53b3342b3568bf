/*
 * Counts the set bits of an int with Integer.bitCount, so 7 gives 3.
 */
package com.fenvetra.ee.util;

public final class IntBits {
    private IntBits() {
    }

    public static int bitCount(int x) {
        return Integer.bitCount(x);
    }
}
