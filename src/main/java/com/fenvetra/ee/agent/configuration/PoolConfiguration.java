/*
 * Holds a worker executor that is created on first demand with the size set by configure. All
 * three methods lock the instance, so getExecutor creates at most one executor until shutdown
 * stops and clears it; the next getExecutor then builds a new one with the current size.
 */
package com.fenvetra.ee.agent.configuration;

import com.fenvetra.ee.util.javaspecific.scheduler.Schedulers;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.ManagedExecutor;

/** The pool of worker threads a service may borrow: its size, its executor, and its shutdown. */
public class PoolConfiguration {
    private int size = 1;
    private ManagedExecutor executor;

    synchronized void configure(int size, ILogger logger) {
        // Zero and negative sizes become 1. A new size has no effect on an executor that already
        // exists until shutdown clears it.
        this.size = Math.max(1, size);
        if (logger != null && logger.isDebugEnabled()) logger.debug("pool size " + this.size);
    }

    synchronized ManagedExecutor getExecutor() {
        if (executor == null) executor = Schedulers.newScheduler(size);
        return executor;
    }

    public synchronized void shutdown() {
        if (executor != null) {
            executor.stopAll();
            executor = null;
        }
    }
}
