/*
 * Declares a settable offset plus nanosecond, millisecond, count and total readings.
 */
package com.fenvetra.ee.util.spi;

public interface TimestampHolder {
    long getOffset();
    void setOffset(long value);
    long getNanos();
    long getMillis();
    long getCount();
    long getTotal();
}
