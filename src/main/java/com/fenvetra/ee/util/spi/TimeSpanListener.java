/*
 * Declares one callback that receives a span's start time, end time and elapsed value.
 */
package com.fenvetra.ee.util.spi;

public interface TimeSpanListener {
    void recordSpan(long startTime, long endTime, long elapsed);
}
