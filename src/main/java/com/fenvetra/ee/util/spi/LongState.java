/*
 * Declares a long value with get and set, add, subtract and multiply updates, a range check, and
 * limit and count getters.
 */
package com.fenvetra.ee.util.spi;

public interface LongState {
    long getValue();
    void setValue(long value);
    long addValue(long delta);
    long subtractValue(long newValue);
    long getLimit();
    long getCount();
    long multiplyValue(long delta);
    boolean isWithin(long oldValue, long newValue);
}
