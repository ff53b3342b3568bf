/*
 * Maps Gate onto a ReentrantLock, where start and stop lock and unlock, and tryStart waits up to
 * the timeout.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.util.spi.Gate;
import com.fenvetra.ee.util.spi.Latch;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implementation of a reentrant {@link Gate} based on a JDK {@link ReentrantLock}.
 * 
 */
public class ReentrantGate
        implements Gate {
    private ReentrantLock lock;

    public ReentrantGate() {
        this.lock = new ReentrantLock();
    }

    @Override
    public void start() {
        this.lock.lock();
    }

    @Override
    public void stop() {
        // Each start by a thread needs its own stop from that thread; a stop from a thread not
        // holding the lock throws IllegalMonitorStateException.
        this.lock.unlock();
    }

    @Override
    public boolean isHeldByCurrent() {
        return this.lock.isHeldByCurrentThread();
    }

    @Override
    public boolean tryStart(long timeout, TimeUnit unit)
            throws InterruptedException {
        return this.lock.tryLock(timeout, unit);
    }

    @Override
    public Latch getLatch() {
        // Creates a new Condition on each call, so the waiters and the releaser must share one
        // returned latch and hold the gate while using it.
        return new ConditionLatch(this.lock.newCondition());
    }

    @Override
    public String toString() {
        return this.lock.toString();
    }

}
