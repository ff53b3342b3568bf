/*
 * Keeps one long offset that can be set, read, or stepped up or down by one, returning either the
 * old or the new value.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.util.spi.TimestampHolder;

/**
 * {@link TimestampHolder} backed by a volatile long; increments and decrements are not atomic.
 */
public class DefaultTimeMarker
        implements TimestampHolder {
    private volatile long offset;
    public static long UNSET_OFFSET = Long.MIN_VALUE;


    public DefaultTimeMarker(long offset) {
        this.offset = offset;
    }

    public DefaultTimeMarker() {
        this.offset = 0;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }

    @Override
    public long getNanos() {
        // Returns the value before adding one: from 5, getNanos returns 5 and leaves 6, and then
        // getMillis returns 7. Stepping past Long.MAX_VALUE wraps to Long.MIN_VALUE.
        return offset++;
    }

    @Override
    public long getMillis() {
        return ++offset;
    }

    @Override
    public long getCount() {
        return offset--;
    }

    @Override
    public long getTotal() {
        return --offset;
    }

    @Override
    public String toString() {
        return Long.toString(offset);
    }

}
