/*
 * Periodic task that expires every BaseCache entry and then flushes an optional callback. It is
 * run by a TimedExecutor every BaseCache.defaultTimeout seconds.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedExecutor;
import com.fenvetra.ee.util.spi.TimedFuture;

class ReferenceSweeper implements ManagedResource {
    private final TimedExecutor scheduler;
    private final SweeperCallback flushTarget;
    /**
     * Null until schedule() first runs; restart() uses it to tell whether a schedule is active.
     */
    private TimedFuture future;
    
    ReferenceSweeper(final TimedExecutor scheduler, final SweeperCallback flushTarget) {
        this.scheduler = scheduler;
        this.flushTarget = flushTarget;
    }
    
    public void run() {
        BaseCache.expireAll();
        if (this.flushTarget != null) {
            this.flushTarget.flush();
        }
    }
    
    // reschedules only when a schedule is already active
    void restart() {
        if (this.future != null) {
            // cancel(false) lets a sweep that is already running finish, and the new schedule
            // reads the current defaultTimeout.
            this.future.cancel(false);
            this.schedule();
        }
    }
    
    /**
     * The first delay and the repeat interval are both BaseCache.defaultTimeout as read at this
     * moment. Calling this again without cancelling leaves the earlier schedule running.
     */
    void schedule() {
        this.future = this.scheduler.scheduleWithDelay(this, BaseCache.defaultTimeout, BaseCache.defaultTimeout, AgentTimeUnit.SECONDS);
    }
}
