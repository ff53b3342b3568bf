/*
 * Adapts a Condition to Latch, where await blocks on it and release wakes every waiter.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.spi.Latch;

import java.util.concurrent.locks.Condition;

/**
 * Implementation of the {@link Latch} interface based on a JDK {@link Condition}.
 * 
 */
public class ConditionLatch
        implements Latch {
    private final Condition condition;

    public ConditionLatch(Condition condition) {
        boolean flag = AgentRuntimeFlags.instrumentC;
        this.condition = condition;
        if (flag) {
            int count = AgentRuntimeFlags.constructedCount;
            AgentRuntimeFlags.constructedCount = count + 1;
        }
    }

    @Override
    public void await()
            throws InterruptedException {
        // The caller must hold the lock this Condition came from, and the wait may end without a
        // release, so callers recheck what they wait for.
        this.condition.await();
    }

    @Override
    public void release() {
        this.condition.signalAll();
    }

}
