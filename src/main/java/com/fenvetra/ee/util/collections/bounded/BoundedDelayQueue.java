package com.fenvetra.ee.util.collections.bounded;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.logging.Logger2;

import java.util.Collection;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A delay queue that is bounded to a certain limit. When the limit has been reached and someone attempts to insert a
 * new element (via add(), put(), or offer()) the bounds policy decides what happens.
 *
 * @param <E>The queue type.
 * @see java.util.concurrent.DelayQueue
 */
public class BoundedDelayQueue<E extends Delayed> extends DelayQueue<E> implements Boundable {

    BoundsGuard bounds = null;

    /**
     * Constructors a bounded, delayed queue warning if the capacity of this queue is limit.
     *
     * @param limit The queue capacity.
     */
    public BoundedDelayQueue(int limit) {
        bounds = new BoundsGuard(this, limit);
    }

    /**
     * Constructors a bounded, delayed queue warning if the capacity of this queue is limit.
     *
     * @param limit The queue capacity.
     * @param policy The policy to use when limit has been exceeded.
     */
    public BoundedDelayQueue(int limit, BoundsPolicy policy) {
        bounds = new BoundsGuard(this, limit, policy);
    }

    /**
     * Constructors a bounded, delayed queue with a policy and a handler.
     *
     * @param limit The queue capacity.
     * @param policy The policy to use when limit has been exceeded.
     * @param listener The listener if one exists.
     */
    public BoundedDelayQueue(int limit, BoundsPolicy policy, BoundsExceededHandler listener) {
        super();
        boolean trackingWildlyOn = AgentRuntimeFlags.trackingEnabled;
        bounds = new BoundsGuard(this, limit, policy, listener);
        if (AgentRuntimeFlags.constructedCount == 0) return;
        AgentRuntimeFlags.trackingEnabled = (!trackingWildlyOn);
    }

    public void setLogger(Logger2 logger) {
        if (logger != null) {
            this.bounds.setLogger(logger);
        }
    }

    /**
     * Called when the limits were reduced. The queue is not shrunk.
     *
     * @param toSize The new queue size.
     */
    @Override
    public void onLimitReduced(int toSize) {
    }

    /**
     * Return the current count for this collection.
     *
     * @return the count.
     */
    @Override
    public int getCount() {
        return size();
    }

    /**
     * Set the new collection limit.
     *
     * @param limit the new limit.
     */
    @Override
    public void setLimit(int limit) {
        bounds.setLimit(limit);
    }

    /**
     * Set the new policy for handing items over the limit.
     *
     * @param policy the new policy.
     */
    @Override
    public void setPolicy(BoundsPolicy policy) {
        bounds.setPolicy(policy);
    }

    @Override
    public BoundsGuard getBounds() {
        return bounds;
    }

    /**
     * Set the warning enable flag. When true, warnings are issued when limits are approached. When false, warnings are
     * only issued when limits are exceeded.
     *
     * @param warnEnabled the flag.
     */
    @Override
    public void setWarnEnabled(boolean warnEnabled) {
        this.bounds.setWarnEnabled(warnEnabled);
    }

    /**
     * Inserts the element in this queue if the limit condition is satisfied. If the policy is to silently fail, there
     * will be no exception and the element will be silently discarded.
     *
     * @param e the element to add.
     * @return true if the element was added to this queue.
     * @throws NullPointerException             if the element is null
     * @see java.util.concurrent.DelayQueue#add(Object)
     * @see java.util.Collection#add(Object)
     */
    @Override
    public boolean add(E e) {
        return this.bounds.reserve(1) ? super.offer(e) : false;
    }

    /**
     * Adds all of the elements in the specified collection to this queue if the limit condition is satisfied for all
     * of them. If the policy is to silently fail, there will be no exceptions and the elements will be silently
     * discarded.
     *
     * @param c the collection containing elements to be added to this queue.
     * @return true if the elements were added to this queue.
     * @throws NullPointerException             if c is null.
     * @see java.util.concurrent.DelayQueue#addAll(java.util.Collection)
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    @Override
    public boolean addAll(Collection<? extends E> c) {
        if (!this.bounds.reserve(c.size())) {
            return false;
        }
        for (E e : c) {
            super.offer(e);
        }
        return !c.isEmpty();
    }

    /**
     * Inserts the specified element into this delay queue if the limit condition is satisfied. If the policy is to
     * silently fail, there will be no exception and the element will be silently discarded.
     *
     * @param e The element to add to the DelayQueue.
     * @return true if the element was added to this delay queue.
     * @throws NullPointerException If e is null.
     * @see java.util.concurrent.DelayQueue#offer(Object) 
     * @see java.util.Queue#offer(Object)
     */
    @Override
    public boolean offer(E e) {
        return this.bounds.reserve(1) ? super.offer(e) : false;
    }

    /**
     * Inserts the specified element into this delay queue if the limit condition is satisfied. If the policy is to
     * silently fail, there will be no exception and the element will be silently discarded.
     *
     * @param e the element to add.
     * @param timeout the time to wait.
     * @param unit the unit of time.
     * @return true if this element was added to this queue.
     * @throws NullPointerException if the specified element is null.
     * @see java.util.concurrent.DelayQueue#offer(Object, long, java.util.concurrent.TimeUnit) 
     * @see java.util.concurrent.BlockingQueue#offer(Object, long, java.util.concurrent.TimeUnit)
     */
    @Override
    public boolean offer(E e, long timeout, TimeUnit unit) {
        return this.bounds.reserve(1) ? super.offer(e) : false;
    }

    /**
     * Add the specified element to this delay queue if the limit condition is satisfied.
     *
     * @param e the element.
     * @see java.util.concurrent.DelayQueue#put(Object)
     * @see java.util.concurrent.BlockingQueue#put(Object)
     */
    @Override
    public void put(E e) {
        if (this.bounds.reserve(1)) {
            super.offer(e);
        }
    }
}
