/*
 * Keeps an ArrayList from growing past a limit by sending every insertion through a BoundsState
 * guard built with BoundedSetBuilder. Each add or addAll first calls reserve with the number of
 * elements it wants to insert. It reaches ArrayList only when the reservation succeeds, so a
 * refused request leaves the list unchanged. The constructors differ only in initial capacity and
 * in which builder options they set. The setters forward limit, policy and warning changes to the
 * same guard.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.collections.bounded.Boundable;
import com.fenvetra.ee.util.collections.bounded.BoundsGuard;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList with a limit on the maximum number of
 * elements that may be stored.
 */
public class BoundedArrayList<E> extends ArrayList<E> implements Boundable
{
    private static final long serialVersionUID = 1L;
    /**
     * Built once per instance and also handed out by getBounds, so changes made there and through
     * the setters act on this one guard.
     */
    private final BoundsState bounds;

    public BoundedArrayList(int limit)
    {
        this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).build();
    }

    public BoundedArrayList(int initialCapacity, int limit)
    {
	    super(initialCapacity);
	    this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).build();
    }
    
    public BoundedArrayList(int limit, BoundsPolicy policy)
    {
    	this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).policy(policy).build();
    }
    
    public BoundedArrayList(int initialCapacity, int limit, BoundsPolicy policy, String description, String resourceType)
    {
        super(initialCapacity);
        this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).policy(policy).description(description).resourceType(resourceType).build();
    }
    
    public BoundedArrayList(int limit, BoundsPolicy policy, String description, String resourceType)
    {
    	this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).policy(policy).description(description).resourceType(resourceType).build();
    }
    
    public BoundedArrayList(int defaultLimit, String description, String resourceType)
    {
    	// Takes the transaction monitor from the JavaAgentBootExtension singleton, so that
    	// singleton must be available when this constructor runs.
    	this(defaultLimit, description, resourceType, JavaAgentBootExtension.getInstance().getTransactionMonitor());
    }
    
    public BoundedArrayList(int defaultLimit, String description, String resourceType, TransactionMonitorAgent tma)
    {
    	this.bounds = new BoundedSetBuilder().boundable(this).limit(defaultLimit).description(description).resourceType(resourceType).transactionMonitor(tma).build();
    }
    
    public BoundedArrayList(int initialCapacity, int limit, String description, String resourceType)
    {
    	super(initialCapacity);
    	this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).description(description).resourceType(resourceType).build();
    }
    
    public void onLimitReduced(int newLimit)
    {
    	
    }

    public boolean add(E obj)
    {
        boolean added = false;
        // When the reservation is refused, add returns false without throwing and the list is left
        // as it was.
        if (bounds.reserve(1))
        {
            added = super.add(obj);
        }
        return added;
    }

    public void add(int index, E element)
    {
        // Unlike add(E), this void form gives no sign when the reservation is refused; the element
        // is simply dropped.
        if (bounds.reserve(1))
        {
        	super.add(index, element);
        }
    }
    
    public boolean addAll(int index, Collection<? extends E> c)
    {
        boolean added = false;
        // Reserves c.size() slots in one call, so the collection is inserted whole or not at all;
        // an empty collection asks for zero.
        if (bounds.reserve(c.size()))
        {
            added = super.addAll(index, c);
        }
        return added;
    }
    
    public boolean addAll(Collection<? extends E> c)
    {
        boolean added = false;
        if (bounds.reserve(c.size()))
        {
            added = super.addAll(c);
        }
        return added;
    }

    public int getCount()
    {
        return this.size();
    }

    public void setLimit(int limit)
    {
        bounds.setLimit(limit);
    }
    
    public void setPolicy(BoundsPolicy policy)
    {
        bounds.setPolicy(policy);
    }
    
    public BoundsGuard getBounds()
    {
    	return bounds;
    }
    
    public void setWarnEnabled(boolean enabled)
    {
    	bounds.setWarnEnabled(enabled);
    }
}
