/*
 * Describes one interceptor class and the instrumentation points it applies to, with priority,
 * order, description and settings. Whether it is delegating or inline is worked out once in the
 * constructor from the class's type hierarchy, and a registry id is looked up only for delegating
 * ones. Descriptors sort by priority, then by class name. The point array can be edited in place
 * by replaceInterceptors or swapped for a larger copy by addInterceptor.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.List;

public class InterceptorDescriptor implements Comparable<InterceptorDescriptor>
{
    private final String interceptorClassName;
    // Not final: addInterceptor replaces the array
    private volatile InstrumentationPoint[] interceptors;
    private final int priority;   
    private final int order;    
    private final boolean delegating;
    private int registryId;
    private final String description;
    private final MethodInfo settings;
    private final boolean inline;
    
    public InterceptorDescriptor( int order, Class<? extends AMethodInterceptor> interceptor, List<InstrumentationPoint> points, int priority,     		
    		String description,MethodInfo settings)
    {
    	this.order = order;
        this.interceptorClassName = interceptor.getName();
        // Copies the list into an array, so later changes to the list are not seen here.
        this.interceptors = points.toArray(new InstrumentationPoint[ points.size() ]);
        this.priority = priority;             
        this.delegating = AbstractBciMethodInterceptor.class.isAssignableFrom( interceptor ) || DelegatingInterceptor.class.isAssignableFrom( interceptor );
        if (delegating) 
        {
        	// Non-delegating descriptors keep the default id 0.
        	registryId = FastInterceptorClassRegistry.lookupId( interceptorClassName ); 
        }
        this.description = description;
        this.settings = settings;
        this.inline = BaseInlineInterceptor.class.isAssignableFrom( interceptor );

        
    }

    public String getDescription()
    {
    	return description;
    }

    public MethodInfo getSettings()
    {
    	return settings;
    }

    public boolean isDelegating() {
		return this.delegating;
	}
	
	public int getRegistryId() {
		return this.registryId;
	}
	
    public String getClassName()
    {
        return interceptorClassName;
    }

    /**
     * Returns the live array, not a copy.
     */
    public InstrumentationPoint[] getInterceptors()
   {
        return interceptors;
    }

    public int getPriority()
    {
        return priority;
    }

    public int getOrder()
    {
    	return order;
    }
    
    public int compareTo(InterceptorDescriptor o) 
    {  
        
        // Lower priority sorts first: priorities 3 and 5 give 3 - 5 = -2. Equal priorities fall
        // back to class-name order.
        return priority == o.getPriority() ? interceptorClassName.compareTo(o.getClassName())
                        : priority-o.getPriority();
    }

    public boolean isInline()
    {
    	return inline;
    }

    /**
     * Each current point is matched by identity against the first element of each pair and
     * overwritten in place with the second; with the flag at 0 the first matching pair wins. Any
     * nonzero flag stops after checking the first pair against the first point. Writes go into the
     * current array, so callers already holding it from getInterceptors see the change.
     */
    public void replaceInterceptors( List<InstrumentationPoint[]> chain ) 
	{
		int flowFlag = AgentRuntimeFlags.flowFlag;
		for( int i=0; i<interceptors.length; i++ )
		{
			InstrumentationPoint cur = interceptors[i];
			for( InstrumentationPoint[] pair : chain )
			{
				if( cur == pair[0] )
				{
					interceptors[i] = pair[1];
					if( flowFlag == 0 ) 
						break;
				}					
				
				if( flowFlag != 0 ) 
					break;
			}
			if( flowFlag != 0 )
				return;
		}
	}

	public void addInterceptor(InstrumentationPoint interceptor) 
	{ 
		// Copies, then assigns: arrays handed out earlier stay unchanged, and the volatile write
		// publishes the new array to other threads.
		InstrumentationPoint[] newInterceptors = new InstrumentationPoint[interceptors.length+1];
		System.arraycopy(interceptors,0,newInterceptors,0,interceptors.length);
		newInterceptors[interceptors.length] = interceptor;
		interceptors = newInterceptors;
	}
    
}
