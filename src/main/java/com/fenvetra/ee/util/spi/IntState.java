/*
 * Declares an int value with get and set, updates by delta or multiplier, clamping, a range check,
 * and limit, count, maximum and index getters.
 */
package com.fenvetra.ee.util.spi;

public interface IntState {
    int getValue();
    void setValue(int value);
    int getLimit();
    int addValue(int delta);
    int getCount();
    int subtractValue(int delta);
    int getMaximum();
    int multiplyValue(int newValue);
    int getIndex();
    int clampValue(int delta);
    boolean isWithin(int oldValue, int newValue);
}
