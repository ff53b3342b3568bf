/*
 * Wraps an AtomicBoolean so that each BooleanState operation is one atomic read, write, swap or
 * compare-and-set, with no other state kept.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.spi.BooleanState;

import java.util.concurrent.atomic.AtomicBoolean;

public class AtomicBooleanState
implements BooleanState {
    private final AtomicBoolean value;

    public AtomicBooleanState(boolean initialValue) {
        this.value = new AtomicBoolean(initialValue);
    }

    /**
     * Starts false. When instrumentA is set, it bumps constructedCount with a separate read and
     * write; the boolean constructor never touches AgentRuntimeFlags.
     */
    public AtomicBooleanState() {
        boolean flag = AgentRuntimeFlags.instrumentA;
        this.value = new AtomicBoolean();
        if (flag) {
            int count = AgentRuntimeFlags.constructedCount;
            AgentRuntimeFlags.constructedCount = count + 1;
        }
    }

    @Override
    public void setFlag(boolean newValue) {
        this.value.set(newValue);
    }

    @Override
    public boolean getFlag() {
        return this.value.get();
    }

    @Override
    public boolean updateFlag(boolean newValue) {
        return this.value.getAndSet(newValue);
    }

    @Override
    public boolean combineFlags(boolean oldValue, boolean newValue) {
        // Changes the flag only if it still equals oldValue, and reports whether it did: with the
        // flag true, combineFlags(false, true) returns false and leaves it true.
        return this.value.compareAndSet(oldValue, newValue);
    }

    @Override
    public String toString() {
        return this.value.toString();
    }
}
