/*
 * Gives the raw IEEE 754 bits of a double, with every NaN collapsed to one canonical value.
 */
package com.fenvetra.ee.util;

public final class NumberUtil {
    private NumberUtil() {
    }

    public static long doubleToLongBits(double d) {
        return Double.doubleToLongBits(d);
    }
}
