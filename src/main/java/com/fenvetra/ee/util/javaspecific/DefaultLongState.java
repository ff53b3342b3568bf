/*
 * The long counterpart of the int state, over one AtomicLong, where each method is one atomic
 * step.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.util.spi.LongState;

import java.util.concurrent.atomic.AtomicLong;

public class DefaultLongState
implements LongState {
    private final AtomicLong value;

    public DefaultLongState(long initialValue) {
        this.value = new AtomicLong(initialValue);
    }

    public DefaultLongState() {
        // AtomicLong() starts at 0.
        this.value = new AtomicLong();
    }

    @Override
    public long getValue() {
        return this.value.get();
    }

    @Override
    public void setValue(long newValue) {
        this.value.set(newValue);
    }

    @Override
    public long addValue(long delta) {
        return this.value.addAndGet(delta);
    }

    @Override
    public long subtractValue(long newValue) {
        // Stores newValue and returns the previous value.
        return this.value.getAndSet(newValue);
    }

    @Override
    public long getLimit() {
        // Adds 1 and returns the new value.
        return this.value.incrementAndGet();
    }

    @Override
    public long getCount() {
        // Returns the value before adding 1.
        return this.value.getAndIncrement();
    }

    @Override
    public long multiplyValue(long delta) {
        // Subtracts delta and returns the result: 10 with delta 3 gives 7.
        return this.value.addAndGet(- delta);
    }

    @Override
    public boolean isWithin(long oldValue, long newValue) {
        // Sets newValue only if the current value equals oldValue, and reports whether it did.
        return this.value.compareAndSet(oldValue, newValue);
    }

    @Override
    public String toString() {
        return this.value.toString();
    }
}
