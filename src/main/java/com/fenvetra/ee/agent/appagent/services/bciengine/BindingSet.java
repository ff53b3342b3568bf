/*
 * Pairs a name with a read-only view of a set of instrumentation points, so callers can iterate
 * the points and label log output with the set's name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * A named, unmodifiable set of instrumentation points.
 */
public class BindingSet 
	implements Iterable<InstrumentationPoint>
{

	private final String name;
	private final Set<InstrumentationPoint> members;
	
	
	public BindingSet(final String name, final Set<InstrumentationPoint> members) 
	{
		this.name=name;
		// The view blocks writes through this object but still reflects later changes made to the
		// caller's original set.
		this.members=Collections.unmodifiableSet(members);
	}
	
	public String getName() 
	{
		return name;
	}
	
	public Set<InstrumentationPoint> getMembers() 
	{
		return members;
	}
	
	@Override
	public Iterator<InstrumentationPoint> iterator()
    {
	    return members.iterator();
    }
	
	
}
