/*
 * Adds a pause before each task runs: the worker waits while a limit read from Schedulers is
 * positive, then counts the task when TaskCounter is enabled and continues with the inherited
 * hook.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.collections.bounded.BoundsExceededHandler;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

import java.util.concurrent.ThreadFactory;

class ThrottledScheduledExecutor extends BoundedScheduledExecutor {

    public ThrottledScheduledExecutor(int poolSize) {
        super(poolSize);
    }

    public ThrottledScheduledExecutor(int poolSize, ThreadFactory threadFactory) {
        super(poolSize, threadFactory);
    }

    public ThrottledScheduledExecutor(int poolSize, int queueLimit, BoundsPolicy policy, BoundsExceededHandler handler, ThreadFactory threadFactory) {
        super(poolSize, queueLimit, policy, handler, threadFactory);
    }

    @Override
    protected void beforeExecute(Thread worker, Runnable task) {
        // Each round sleeps for the current positive value in milliseconds and reads it again, so
        // the worker is held until the value drops to zero or below; an interrupt does not end the
        // wait.
        while (Schedulers.getQueueLimit() > 0) {
            try {
                Thread.sleep(Schedulers.getQueueLimit());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (TaskCounter.enabled) {
            TaskCounter.countTask(task);
        }

        super.beforeExecute(worker, task);
    }
}
