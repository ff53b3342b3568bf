package com.fenvetra.ee.util.collections.bounded;

import java.util.ArrayList;
import java.util.Collection;

import com.fenvetra.ee.util.logging.Logger2;

/**
 * A simple implementation of a bounded array list. Additions are checked against the bounds guard before they are
 * made.
 *
 * @param <E> the type of items in the collection.
 */
public class BoundedArrayList<E> extends ArrayList<E> implements Boundable {
    private static final long serialVersionUID = 1L;

    /**
     * A reference to a dynamically created bounds guard for this collection.
     */
    private final BoundsGuard bounds;

    /**
     * Construct a bounded array list with an initial capacity and a limit.
     *
     * @param initialCapacity the initial capacity of the array list.
     * @param limit       the limit to the size of the array list.
     */
    public BoundedArrayList(int initialCapacity, int limit) {
        super(initialCapacity);

        this.bounds = new BoundsGuard(this, limit);
    }

    /**
     * Construct a bounded array list that has a count of limit elements.
     *
     * @param limit the limit to the size of the array list.
     */
    public BoundedArrayList(int limit) {
        this.bounds = new BoundsGuard(this, limit);
    }

    /**
     * Construct a bounded array list with a specific policy and limit.
     *
     * @param limit the limit to the size of the array list.
     * @param policy the specific policy for handling growth beyond the set limit.   
     */
    public BoundedArrayList(int limit, BoundsPolicy policy) {
        this(limit, policy, null);
    }
    
    /**
     * A constructor for the bounds handler method.
     *
     * @param limit the size to which the collection will grow.
     * @param policy the policy for handling the limits.
     * @param listener the listener to be notified when events happen.
     */
    public BoundedArrayList(int limit, BoundsPolicy policy, BoundsExceededHandler listener) {
        this.bounds = new BoundsGuard(this, limit, policy, listener);
    }

    public void setLogger(Logger2 logger) {
        bounds.setLogger(logger);
    }

    /**
     * Handles the limit being reduced. The list is not shrunk.
     *
     * @param limit the new limit for the collection.
     */
    @Override
    public void onLimitReduced(int limit) {
    }

    /**
     * Check that a new element can be added to the collection. If the bounds are okay, then add it, otherwise don't
     * add, just return.
     *
     * @param e the new element.
     * @return true if the collection is still within the bounds.
     */
    @Override    
    public boolean add(E e) {
        boolean rv = false;
        if (bounds.reserve(1)) {
            rv = super.add(e);
        }
        return rv;
    }

    /**
     * Check that a new element can added to the collection. If the bounds are okay, then add it, otherwise don't add,
     * just return.
     *
     * @param pos the position of the element to be added.
     * @param e the new element to be added to the collection.
     */
    @Override    
    public void add(int pos, E e) {
        if (bounds.reserve(1)) {
            super.add(pos, e);
        }
    }

    /**
     * Check that a new collection can added to the collection. If the bounds are okay, then add it, otherwise don't
     * add, just return.
     *
     * @param pos the position of the element to be added.
     * @param items the new collection of items to be added.
     */
    @Override    
    public boolean addAll(int pos, Collection<? extends E> items) {
        boolean rv = false;
        if (bounds.reserve(items.size())) {
            rv = super.addAll(pos, items);
        }
        return rv;
    }

    /**
     * Check that a new collection can added to the collection. If the bounds are okay, then add it, otherwise don't
     * add, just return.
     *
     * @param items the new collection of items to be added.
     */
    @Override    
    public boolean addAll(Collection<? extends E> items) {
        boolean rv = false;
        if (bounds.reserve(items.size())) {
            rv = super.addAll(items);
        }
        return rv;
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
