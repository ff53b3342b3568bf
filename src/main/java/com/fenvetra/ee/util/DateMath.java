/*
 * Two names for the same clock read, each returning System.currentTimeMillis in epoch
 * milliseconds.
 */
package com.fenvetra.ee.util;

public final class DateMath {
    private DateMath() {
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
