package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.javaspecific.CountingSet;

/**
 * A set of tracked objects backed by a counting set.
 */
public class TrackedSet<T> implements Clearable
{
	private final CountingSet<T> delegate;
	
	public TrackedSet()
	{
		this.delegate = new CountingSet<T>();
	}
	
	/**
	 * @return The number of items in the set.
	 */
	public int size()
	{
		return this.delegate.size();
	}
	
	/**
	 * Checks if the item is contained the set
	 * @param obj Object to check
	 * @return True if it is and false otherwise
	 */
	public boolean contains(T obj)
	{
		return this.delegate.contains(obj);
	}
	
	/**
	 * Adds the given object to the set unless it is already contained.
	 * 
	 * @param obj Object to add
	 */
	public void add(T obj)
	{
		if (this.contains(obj))
		{
			return;
		}
		
		this.delegate.add(obj);
	}
	
	/**
	 * Removes the given object from the set.
	 * 
	 * @param obj Object to remove
	 */
	public void remove(T obj)
	{
		this.delegate.remove(obj);
	}
	
	/**
	 * Clears the tracked set.
	 */
	public void clear()
	{
		this.delegate.clear();
	}
	
	
}
