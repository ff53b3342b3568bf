package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.collections.bounded.Boundable;
import com.fenvetra.ee.util.collections.bounded.BoundsGuard;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Variant of java <code>TreeSet</code> which maintains a bounded number of elements.
 */
public class BoundedTreeSet<E> extends TreeSet<E> implements Boundable
{
	private static final long serialVersionUID = 1L;
	private final BoundsState bounds;
	public BoundedTreeSet (int limit)
	{
		bounds = new BoundedSetBuilder().forSet (this).limit (limit).build ();
	}
	public BoundedTreeSet (int limit, BoundsPolicy policy, String outLogPrefix, String errLogPrefix)
	{		
		bounds = new BoundedSetBuilder().forSet (this).limit (limit).policy (policy).outLogPrefix (outLogPrefix).errLogPrefix (errLogPrefix).build ();
	}
	/**
	 * Adds the object if it is already in the set or the bounds allow one more element.
	 * 
	 * @param o
	 * @return the result of the underlying add, or false if the bounds refused the element
	 */
	@Override
	public boolean add (E o)
	{
		boolean success = false;
		if (contains (o) || bounds.canAdd (1))
		{
			success = super.add (o);
		}
		return success;
	}
	/**
	 * Adds the collection if the bounds allow that many more elements.
	 * 
	 * @param collection
	 * @return the result of the underlying addAll, or false if the bounds refused the collection
	 */
	@Override
	public boolean addAll (Collection<? extends E> collection)
	{
		boolean success = false;
		if (bounds.canAdd (collection.size()))
		{
			success = super.addAll (collection);
		}
		return success;
	}
	/**
	 * @return the number of items in the set
	 */
	public int getCount ()
	{
		return size ();
	}
	/**
	 * Set a new limit on the set.
	 * 
	 * @param limit
	 */
	public void setLimit (int limit)
	{
		bounds.setLimit (limit);
	}
	/**
	 * Set the policy for limit violations.
	 * 
	 * @param policy
	 */
	public void setPolicy (BoundsPolicy policy)
	{
		bounds.setPolicy (policy);
	}
	public void onLimitReduced (int newLimit)
	{
	}
	public BoundsGuard getBounds ()
	{
		return bounds;
	}
	public void setWarnEnabled (boolean enableWarning)
	{
		bounds.setWarnEnabled (enableWarning);	
	}

}
