/*
 * Wraps one AtomicInteger behind the IntState interface. Each method is a single atomic operation,
 * so concurrent callers need no locking. Some methods return the value after the change and others
 * the value before it, as the comments below say.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.spi.IntState;

import java.util.concurrent.atomic.AtomicInteger;

public class DefaultIntState
implements IntState {
    /**
     * Shared and mutable: a setValue on ZERO is seen by every user of it.
     */
    public static final DefaultIntState ZERO = new DefaultIntState(0);
    private final AtomicInteger value;

    public DefaultIntState(int initialValue) {
        this.value = new AtomicInteger(initialValue);
    }

    public DefaultIntState() {
        this(0);
    }

    @Override
    public int getValue() {
        return this.value.get();
    }

    @Override
    public void setValue(int newValue) {
        this.value.set(newValue);
    }

    @Override
    public int getLimit() {
        // Adds 1 and returns the new value: from 4 it returns 5.
        return this.value.incrementAndGet();
    }

    @Override
    public int getCount() {
        // Subtracts 1 and returns the new value.
        return this.value.decrementAndGet();
    }

    @Override
    public int addValue(int delta) {
        return this.value.addAndGet(delta);
    }

    @Override
    public int getMaximum() {
        // Returns the value before adding 1: from 4 it returns 4 and leaves 5.
        return this.value.getAndIncrement();
    }

    @Override
    public int getIndex() {
        // Returns the old value and leaves it one lower.
        return this.value.getAndDecrement();
    }

    @Override
    public int subtractValue(int delta) {
        // Adds delta but returns the value from before the add.
        return this.value.getAndAdd(delta);
    }

    @Override
    public int multiplyValue(int newValue) {
        // Stores newValue and returns the previous value.
        return this.value.getAndSet(newValue);
    }

    @Override
    public String toString() {
        return this.value.toString();
    }

    @Override
    public boolean isWithin(int oldValue, int newValue) {
        // Sets newValue only if the current value is oldValue, and returns whether it did.
        return this.value.compareAndSet(oldValue, newValue);
    }

    @Override
    public int clampValue(int delta) {
        boolean flag = AgentRuntimeFlags.instrumentA;
        // Subtracts delta and returns the result; int overflow wraps around, for example from
        // Integer.MIN_VALUE with delta 1.
        int result = this.value.addAndGet(- delta);
        if (AgentRuntimeFlags.constructedCount != 0) {
            AgentRuntimeFlags.instrumentA = !flag;
        }
        return result;
    }
}
