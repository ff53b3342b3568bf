/*
 * Adapts a BoundedDelayQueue of ScheduledTask to the BlockingQueue of Runnable that a thread pool
 * needs, forwarding each queue operation to the inner queue. Insertions cast to ScheduledTask, so
 * any other Runnable fails with ClassCastException. The limit, policy, handler and logger are set
 * through the constructors or setters and live in the inner queue.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.collections.bounded.BoundedDelayQueue;
import com.fenvetra.ee.util.collections.bounded.BoundsExceededHandler;
import com.fenvetra.ee.util.collections.bounded.BoundsGuard;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.logging.Logger2;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The work queue of a {@link BoundedScheduledExecutor}: its tasks ordered by trigger time, in a bounded delay queue. */
class BoundedTaskQueue extends AbstractQueue<Runnable> implements BlockingQueue<Runnable> {
    private final BoundedDelayQueue<ScheduledTask> queue;

    BoundedTaskQueue() {
        // Only the default limit from BoundsGuard is passed on.
        this.queue = new BoundedDelayQueue<ScheduledTask>(BoundsGuard.DEFAULT_LIMIT);
    }

    BoundedTaskQueue(int limit, BoundsPolicy policy, BoundsExceededHandler handler) {
        this.queue = new BoundedDelayQueue<ScheduledTask>(limit, policy, handler);
    }

    /**
     * Gives package code direct access to the inner queue, without the Runnable casts.
     */
    static BoundedDelayQueue<ScheduledTask> getQueue(BoundedTaskQueue q) {
        return q.queue;
    }

    void setLogger(Logger2 logger) {
        queue.setLogger(logger);
    }

    void setCapacity(int limit) {
        // Passes the new limit to the inner queue's setLimit.
        queue.setLimit(limit);
    }

    public boolean offer(Runnable r) {
        // The cast fails with ClassCastException for a Runnable that is not a ScheduledTask; the
        // result reports whether the bounded queue took the task.
        return queue.offer((ScheduledTask) r);
    }

    public void put(Runnable r) {
        // Same cast as offer, applied before the inner put.
        queue.put((ScheduledTask) r);
    }

    public boolean offer(Runnable r, long timeout, TimeUnit unit) {
        return queue.offer((ScheduledTask) r, timeout, unit);
    }

    public Runnable take() throws InterruptedException {
        return queue.take();
    }

    public Runnable poll() {
        return queue.poll();
    }

    public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
        return queue.poll(timeout, unit);
    }

    public Runnable peek() {
        return queue.peek();
    }

    public int size() {
        return queue.size();
    }

    public int remainingCapacity() {
        return queue.remainingCapacity();
    }

    public boolean remove(Object o) {
        // Passes o straight through, so any object can be asked for and only a matching queued
        // task is removed.
        return queue.remove(o);
    }

    public boolean contains(Object o) {
        return queue.contains(o);
    }

    public void clear() {
        queue.clear();
    }

    public Object[] toArray() {
        return queue.toArray();
    }

    public <T> T[] toArray(T[] a) {
        return queue.toArray(a);
    }

    public int drainTo(Collection<? super Runnable> c) {
        // Moves the queued tasks that the inner queue releases into c and returns how many were
        // moved.
        return queue.drainTo(c);
    }

    public int drainTo(Collection<? super Runnable> c, int max) {
        return queue.drainTo(c, max);
    }

    public Iterator<Runnable> iterator() {
        // Iteration goes through QueueIterator instead of the inner queue's own iterator.
        return new QueueIterator(this);
    }
}
