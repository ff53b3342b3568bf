package com.fenvetra.ee.util.spi;

public interface LongState {
    long getValue();
    void setValue(long value);
    long addValue(long delta);
    long subtractValue(long delta);
    long getLimit();
    long getCount();
    long multiplyValue(long multiplier);
    boolean isWithin(long min, long max);
}
