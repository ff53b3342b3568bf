/*
 * Checks the ManagedExecutor from Schedulers.newScheduler and BoundedScheduledExecutor. It covers
 * one-shot and periodic runs, honouring a delay, rejection after shutdown or when the bounded
 * queue is full, and how shutdown treats periodic and delayed tasks. It also checks cancellation
 * through an interrupted tryAcquire. Latches with timeouts let each test wait for runs without
 * sleeping.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import static org.junit.Assert.*;

import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.ManagedExecutor;
import com.fenvetra.ee.util.spi.TimedFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SchedulerTest {

    @Test
    public void managedSchedulerRunsOneShotAndPeriodicTasks() throws Exception {
        ManagedExecutor ex = Schedulers.newScheduler(2);
        final CountDownLatch once = new CountDownLatch(1);
        final CountDownLatch thrice = new CountDownLatch(3);
        TimedFuture f = ex.schedule(new ManagedResource() {
            public void run() { once.countDown(); }
        }, 10, AgentTimeUnit.MILLISECONDS);
        // Starts at once and repeats every 10 ms; the latch needs three runs before the test goes
        // on.
        TimedFuture p = ex.scheduleAtRate(new ManagedResource() {
            public void run() { thrice.countDown(); }
        }, 0, 10, AgentTimeUnit.MILLISECONDS);
        assertTrue(once.await(5, TimeUnit.SECONDS));
        assertTrue(thrice.await(5, TimeUnit.SECONDS));
        // A finished one-shot task yields null. The periodic task is not done until it is
        // cancelled.
        assertNull(f.get(1000));
        assertTrue(f.isDone());
        assertFalse(p.isDone());
        assertTrue(p.cancel(false));
        assertTrue(p.isCancelled());
        ex.stopAll();
        // After stopAll the executor terminates, and accepts then returns false.
        assertTrue(ex.awaitTermination(5, AgentTimeUnit.SECONDS));
        assertFalse(ex.accepts(null));
    }

    @Test
    public void delayedTaskWaitsForItsTime() throws Exception {
        BoundedScheduledExecutor ex = new BoundedScheduledExecutor(1);
        long start = System.nanoTime();
        ScheduledFuture<Long> f = ex.schedule(() -> System.nanoTime(), 100, TimeUnit.MILLISECONDS);
        // The task returns its own start time in nanoseconds. The 90 ms bound leaves 10 ms of
        // slack under the 100 ms delay for timer granularity.
        assertTrue(f.get(5, TimeUnit.SECONDS) - start >= TimeUnit.MILLISECONDS.toNanos(90));
        ex.shutdown();
    }

    @Test(expected = RejectedExecutionException.class)
    public void rejectsAfterShutdown() {
        BoundedScheduledExecutor ex = new BoundedScheduledExecutor(1);
        ex.shutdown();
        ex.execute(() -> { });
    }

    @Test
    public void fullQueueRejectsThroughTheHandler() {
        final AtomicInteger rejected = new AtomicInteger();
        // Of three tasks delayed by an hour, two stay queued and the third goes to the rejection
        // handler, so this configuration queues at most 2.
        BoundedScheduledExecutor ex = new BoundedScheduledExecutor(1, 2, BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED, null,
                Executors.defaultThreadFactory());
        ex.setRejectedExecutionHandler((r, e) -> rejected.incrementAndGet());
        for (int i = 0; i < 3; i++) {
            ex.schedule(() -> { }, 1, TimeUnit.HOURS);
        }
        assertEquals(2, ex.getQueue().size());
        assertEquals(1, rejected.get());
        ex.shutdownNow();
    }

    @Test
    public void shutdownDropsPeriodicButRunsDelayedByDefault() throws Exception {
        BoundedScheduledExecutor ex = new BoundedScheduledExecutor(1);
        ScheduledFuture<?> periodic = ex.scheduleWithFixedDelay(() -> { }, 1, 1, TimeUnit.HOURS);
        final CountDownLatch ran = new CountDownLatch(1);
        ex.schedule(ran::countDown, 50, TimeUnit.MILLISECONDS);
        // By default, shutdown cancels the periodic task but still runs the 50 ms delayed one,
        // after which the executor terminates.
        ex.shutdown();
        assertTrue(periodic.isCancelled());
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(ex.awaitTermination(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancelInterruptedWhileWaitingForTheRunStillReleasesWaiters() throws Exception {
        ManagedExecutor ex = Schedulers.newScheduler(1);
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        TimedFuture f = ex.schedule(new ManagedResource() {
            public void run() {
                started.countDown();
                try { release.await(); } catch (InterruptedException e) { }
            }
        }, 0, AgentTimeUnit.MILLISECONDS);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // tryAcquire is called with the interrupt flag set, and the flag must still be set after
        // the call.
        Thread.currentThread().interrupt();
        f.tryAcquire(1000);
        assertTrue(Thread.interrupted());
        // Lets the task finish. get must still report cancellation rather than a result, because
        // the interrupted wait cancelled the future.
        release.countDown();
        try {
            f.get(1000);
            fail();
        } catch (CancellationException expected) {
        }
        ex.stopAll();
    }
}
