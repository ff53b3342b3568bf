/*
 * Declares one-shot and periodic scheduling of ManagedResource or Task work by delay, period and
 * AgentTimeUnit, each returning a TimedFuture. It also declares bulk start and stop, and a
 * bounded, interruptible wait for termination.
 */
package com.fenvetra.ee.util.spi;

import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.javaspecific.Task;

public interface TimedExecutor {
    TimedFuture scheduleWithDelay(ManagedResource task, long delay, long period, AgentTimeUnit unit);
    TimedFuture scheduleAtRate(ManagedResource task, long delay, long period, AgentTimeUnit unit);
    TimedFuture schedule(ManagedResource task, long delay, AgentTimeUnit unit);
    TimedFuture scheduleTask(Task task, long delay, AgentTimeUnit unit);
    void startAll();
    void stopAll();
    boolean awaitTermination(long timeout, AgentTimeUnit unit) throws InterruptedException;
}
