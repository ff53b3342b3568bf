package com.fenvetra.ee.util;

public final class BitUtil {
    private BitUtil() {
    }

    /** Population count: the number of set bits. */
    public static int pop(long x) {
        return Long.bitCount(x);
    }
}
