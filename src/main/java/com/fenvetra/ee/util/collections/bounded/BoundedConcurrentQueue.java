package com.fenvetra.ee.util.collections.bounded;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.util.logging.Logger2;

/**
 * A concurrent queue whose additions are checked against a bounds guard.
 */
public class BoundedConcurrentQueue<E> extends ConcurrentLinkedQueue<E> implements Boundable {
    private static final long serialVersionUID = 1L;

    /**
     * The bounds associated with this queue.
     */
    private final BoundsGuard bounds;

    /**
     * Creates a new concurrent queue that can contain limit number of elements.
     *
     * @param limit maximum size of the queue.
     */
    public BoundedConcurrentQueue(int limit) {
        this.bounds = new BoundsGuard(this, limit);
    }

    /**
     * Creates a new concurrent queue that can contain limit number of elements.
     *
     * @param limit maximum size of the queue.
     * @param policy the specific policy on how to deal with limit being reached.
     */
    public BoundedConcurrentQueue(int limit, BoundsPolicy policy) {
        this.bounds = new BoundsGuard(this, limit, policy);
    }

    /** A queue of the given limit; the names and the transaction monitor are not used by the guard. */
    public BoundedConcurrentQueue(int limit, String name, String displayName, TransactionMonitorAgent tma) {
        this(limit);
    }

    public void setLogger(Logger2 logger) {
        bounds.setLogger(logger);
    }

    /**
     * Inserts the specified element into this queue if the bounds allow it.
     *
     * @param e The element to add.
     * @return true if the element was added to this queue, and false if the bounds refused it.
     */
    @Override
    public boolean offer(E e) {
        boolean rv = false;
        if (bounds.reserve(1)) {
            rv = super.offer(e);
        }
        return rv;
    }

    /**
     * Adds all of the elements in the specified collection to this queue if the bounds allow it.
     *
     * @param es The collection whose elements are to be added to this queue.
     * @return true, if all elements were added to this queue, and false if the bounds refused them.
     */
    @Override
    public boolean addAll(Collection<? extends E> es) {
        boolean rv = false;
        if (bounds.reserve(es.size())) {
            rv = super.addAll(es);
        }
        return rv;
    }

    /**
     * Called when the limits were reduced. The queue is not shrunk.
     *
     * @param limit the new limit.
     */
    @Override    
    public void onLimitReduced(int limit) {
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
}
