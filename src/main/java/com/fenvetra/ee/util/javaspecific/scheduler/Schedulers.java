/*
 * newScheduler connects a WorkerFactory to a ThrottledScheduledExecutor, turns on nano-time
 * adjustment, and returns a Managed wrapper that turns ManagedExecutor calls into executor calls.
 * The factory object is shared with the wrapper, so setPriority affects worker threads created
 * afterwards. queueLimit is one static value for all schedulers, read by package code through
 * getQueueLimit.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.javaspecific.Task;
import com.fenvetra.ee.util.logging.Logger2;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.ManagedExecutor;
import com.fenvetra.ee.util.spi.TimedFuture;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Creates the agent's schedulers: a throttled, bounded scheduled executor behind the ManagedExecutor interface. */
public final class Schedulers {
    /** Delay in ms that workers wait before running a task while it is above 0. */
    private static volatile long queueLimit;

    private Schedulers() {
    }

    static long getQueueLimit() {
        // A volatile read, so a write from any thread is seen here.
        return queueLimit;
    }

    public static ManagedExecutor newScheduler(int poolSize) {
        WorkerFactory factory = new WorkerFactory();
        ThrottledScheduledExecutor executor = new ThrottledScheduledExecutor(poolSize, factory);
        // Runs before the executor is wrapped, so it is already on when the first task is
        // scheduled through Managed.
        executor.enableNanoTimeAdjustment();
        return new Managed(executor, factory);
    }

    /** Daemon worker threads at a settable priority. */
    private static final class WorkerFactory implements ThreadFactory {
        private final ThreadFactory delegate = Executors.defaultThreadFactory();
        /**
         * volatile, so a change from setPriority is seen by whichever thread creates the next
         * worker.
         */
        volatile int priority = Thread.NORM_PRIORITY;

        public Thread newThread(Runnable r) {
            Thread t = delegate.newThread(r);
            // Daemon workers do not keep the JVM running at exit.
            t.setDaemon(true);
            t.setPriority(priority);
            return t;
        }
    }

    private static final class Managed implements ManagedExecutor {
        private final BoundedScheduledExecutor executor;
        private final WorkerFactory factory;

        Managed(BoundedScheduledExecutor executor, WorkerFactory factory) {
            this.executor = executor;
            this.factory = factory;
        }

        public TimedFuture scheduleWithDelay(ManagedResource task, long delay, long period, AgentTimeUnit unit) {
            // The result is cast to TimedFuture, so the executor's scheduled futures must
            // implement it; AgentTimeUnit is converted with toTimeUnit.
            return (TimedFuture) executor.scheduleWithFixedDelay(task, delay, period, unit.toTimeUnit());
        }

        public TimedFuture scheduleAtRate(ManagedResource task, long delay, long period, AgentTimeUnit unit) {
            return (TimedFuture) executor.scheduleAtFixedRate(task, delay, period, unit.toTimeUnit());
        }

        public TimedFuture schedule(ManagedResource task, long delay, AgentTimeUnit unit) {
            // Same conversion and cast as the periodic variants, for a one-shot run.
            return (TimedFuture) executor.schedule(task, delay, unit.toTimeUnit());
        }

        public TimedFuture scheduleTask(Task task, long delay, AgentTimeUnit unit) {
            return (TimedFuture) executor.schedule(task, delay, unit.toTimeUnit());
        }

        public void startAll() {
            // Starts every core thread now instead of when the first task arrives.
            executor.prestartAllCoreThreads();
        }

        public void stopAll() {
            // No new tasks are accepted after this.
            executor.shutdown();
        }

        public boolean awaitTermination(long timeout, AgentTimeUnit unit) throws InterruptedException {
            return executor.awaitTermination(timeout, unit.toTimeUnit());
        }

        public boolean accepts(ManagedResource resource) {
            // The resource is not looked at; the answer depends only on whether the executor has
            // been shut down.
            return !executor.isShutdown();
        }

        public void setLogSink(Logger2 logSink) {
            executor.setLogger(logSink);
        }

        /** Drops cancelled tasks from the queue. */
        public void flush() {
            // ThreadPoolExecutor.purge removes cancelled Future tasks from the work queue.
            executor.purge();
        }

        public void setPriority(int priority) {
            // Applies only to threads created later; existing workers keep their priority.
            factory.priority = priority;
        }

        /** Stops now, dropping the queued tasks. */
        public void drain() {
            // The list of unrun tasks that shutdownNow returns is discarded, and running workers
            // are interrupted.
            executor.shutdownNow();
        }

        public void setTaskQueue(SamplerProvider taskQueue) {
            // Every call throws.
            throw new UnsupportedOperationException();
        }
    }
}
