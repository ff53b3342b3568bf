/*
 * Wraps a ReentrantLock and remembers the thread that last acquired it. When the five-second
 * tryLock in beginGuard times out or is interrupted, the guard names that holder in a
 * ThreadDumpException. lock and unlock are plain blocking calls, and endGuard only unlocks.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/** A named lock; a guard that cannot get it within five seconds reports the thread that holds it. */
public class TransformLock {
    private final String name;
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Volatile because threads that do not hold the lock read it after their wait fails; by then
     * it can be null or stale.
     */
    private volatile Thread owner;

    public TransformLock(String name) {
        this.name = name;
    }

    public void beginGuard() throws ThreadDumpException {
        try {
            if (!lock.tryLock(5, TimeUnit.SECONDS)) throw new ThreadDumpException(null, owner);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, then turns the interruption into the same exception as
            // a timeout.
            Thread.currentThread().interrupt();
            throw new ThreadDumpException(null, owner);
        }
        // Set only once the lock is held; a failed wait throws before this line and leaves the
        // recorded holder unchanged.
        owner = Thread.currentThread();
    }

    public void endGuard() {
        unlock();
    }

    public void lock() {
        lock.lock();
        owner = Thread.currentThread();
    }

    public void unlock() {
        // Cleared only on the outermost release of a reentrant hold, so nested lock and unlock
        // pairs keep the owner recorded.
        if (lock.getHoldCount() == 1) owner = null;
        lock.unlock();
    }

    @Override
    public String toString() {
        return name;
    }
}
