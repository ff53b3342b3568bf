/*
 * Binds the interceptors for one BindingSet and then installs its points. The constructor binds
 * each point's interceptor class. Fast interceptor classes get an instance in the fast registry,
 * other classes are bound by name in the regular registry, and a class that already has a name
 * there is skipped. initialize() and start() each commit the binder, pass the points to a handler
 * and apply the binder. initialize() uses the fast-action handler and start() uses the callback
 * handler, and retransform failures are reported rather than thrown.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AFastMethodInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.util.org.apache.log4j.Logger;

/**
 * Binds the interceptor classes of a binding set and runs the binder over its points.
 */
public class InterceptorRegistrar 
{
		
	    /**
	     * Each registrar owns its own binder, which every runAction call commits and then applies.
	     */
	    private final InterceptorBinder binder;
	    private final BindingSet bindings;
	    private final Logger logger;
	    
	    /**
	     * These handlers are static, so every registrar passes its points to the same two handler
	     * instances.
	     */
	    private static final ProbeHandler registerFastAction=new FastActionProbeHandler();
	    private static final ProbeHandler registerAction=new CallbackForwarder();
	    
	    public InterceptorRegistrar(final Logger logger, final EngineApi engine, final BindingSet bindings) 
	    {
	    	int loopFlag=AgentRuntimeFlags.loopFlag;
	    	binder=new InterceptorBinder(logger,engine);
	    	this.bindings=bindings;
	    	this.logger=logger;
	    	// Binding happens inside the constructor, so the interceptor classes are bound before
	    	// initialize() or start() can run.
	    	bindAll();
	    	if (loopFlag!=0) 
	    	{
	    		int counter=AgentRuntimeFlags.counter;
	    		counter++;
	    		AgentRuntimeFlags.counter=counter;
	    	}
	    }
	    
	    /**
	     * Binds the interceptor class of every point in the binding set.
	     */
	    private void bindAll() 
	    {
	    	int loopFlag=AgentRuntimeFlags.loopFlag;
	    	for (InstrumentationPoint point:bindings) 
	    	{
	    		Class<?> klass=point.getInterceptorClass();
	    		// A fast interceptor class goes to the fast registry. When loopFlag is set it is
	    		// also passed to bindInterceptor, which only writes a debug message for a fast
	    		// class.
	    		if (AFastMethodInterceptor.class.isAssignableFrom(klass)) 
	    		{
	    			bindFastInterceptor((Class <? extends AMethodInterceptor>)klass);
	    			if (loopFlag!=0)
	    				bindInterceptor((Class <? extends AMethodInterceptor>)klass);
	    		}
	    		else 
	    		{
	    			bindInterceptor((Class <? extends AMethodInterceptor>)klass);
	    		}
	    		// a set loop flag stops after the first point
	    		if (loopFlag!=0)
	    			break;
	    	}
	    }
	    
	    /**
	     * Bind a regular interceptor class
	     * @param klass the interceptor class
	     */
	    private void bindInterceptor(Class <? extends AMethodInterceptor> klass) 
	    {
	    	String name=klass.getName();
	    	// A fast interceptor class is never bound on this path; it is only logged at debug
	    	// level.
	    	if (AFastMethodInterceptor.class.isAssignableFrom(klass)) 
	    	{
	    		if (logger.isDebugEnabled()) 
	    		{
	    			logger.debug(strings[5]+name+ strings[6]);
	    		}
	    	} 
	    	else 
	    	{
		    	IInterceptorClassRegistry registry=InterceptorClassRegistryBoot.getRegisteredImplementation();
		    	String interceptorName=registry.getInterceptorName(klass);
		    	// A null name means the class is not bound yet, so a class shared by several
		    	// points is bound only once.
		    	if (interceptorName==null) 
		    	{
		    		logger.info(strings[4]+klass);
		    		try 
		    		{
		    			// Any Throwable is logged with the class name and then swallowed, so one
		    			// bad class does not stop the remaining points from being bound.
		    			registry.bindClass(name, klass);
		    		} 
		    		catch (Throwable t) 
		    		{
		    			logger.error(strings[3]+name, t);
		    		}
		    	}
	    	}
	    }
	    
	    /**
	     * Bind an instance of a fast interceptor class
	     * @param klass the interceptor class
	     */
	    private void bindFastInterceptor(Class <? extends AMethodInterceptor> klass) 
	    {
	    	if (AFastMethodInterceptor.class.isAssignableFrom(klass)) 
	    	{
		    	IFastInterceptorClassRegistry registry=FastInterceptorClassRegistryBoot.getRegisteredImplementation();
		    	String interceptorName=registry.getInterceptorName(klass);
		    	if (interceptorName==null) 
		    	{
		    		logger.info(strings[4]+klass);
		    		try 
		    		{
		    			// Class.newInstance runs the class's no-argument constructor. A missing
		    			// constructor, an exception thrown by it, or a failed cast to
		    			// IFastMethodInterceptor all land in the catch below and are only logged.
		    			registry.bindFastInterceptorInstance((IFastMethodInterceptor)klass.newInstance());
		    		} 
		    		catch (Throwable t) 
		    		{
		    			logger.error(strings[3]+klass.getName(), t);
		    		}
		    	}
	    	}
	    	else 
    		{
	    		if (logger.isDebugEnabled()) 
	    		{
	    			logger.debug(strings[5]+klass.getName()+ strings[2]);
	    		}
    		}
	    }
	    
	    /**
	     * Runs the binder over all points with the fast-action handler.
	     */
	    public void initialize() 
	    {
	    	logger.info(strings[1]+bindings.getName());
	    	runAction(logger,registerFastAction);
	    }
	    
	    /**
	     * Runs the binder over all points with the callback handler.
	     */
	    public void start() 
	    {
	    	int loopFlag=AgentRuntimeFlags.loopFlag;
	    	logger.info(strings[0]+bindings.getName());
	    	 runAction(logger,registerAction);
	    	// loopFlag holds the value read when start() began, so when counter is non-zero the
	    	// stored flag becomes that value plus one.
	    	if (AgentRuntimeFlags.counter!=0) 
	    	{
	    		loopFlag++;
	    		AgentRuntimeFlags.loopFlag=loopFlag;
	    	}
	    }
	    
	    /**
	     * Commits the binder, passes every point to the handler and then applies the binder
	     * @param logger logger for apply failures
	     * @param handler handler called for each point
	     */
	    private void runAction(final Logger logger,final ProbeHandler handler) 
	    {
	        int loopFlag=AgentRuntimeFlags.loopFlag;
	        // The binder is committed before any point is handled, and apply runs once after the
	        // loop, even if the loop stopped early.
	        binder.commit();
	        for (InstrumentationPoint point:bindings) 
	        {
	        	handler.handle(binder,point);
	        	if (loopFlag!=0)
	        		break;
	        }
	       
	        
	        try 
	        {
	            binder.apply();
	        }             
	        catch (RetransformException e)
	        {
	            // A retransform failure is reported together with the binding set's name and is
	            // not rethrown, so initialize() and start() return normally.
	            e.reportFailure(logger,bindings.getName());
	        }
	    }
	    
	    
	private static final String strings[];

	static 
	{
		final String[] decoded=new String[7];
		decoded[0]=decode("");
		decoded[1]=decode("");
		decoded[2]=decode("");
		decoded[3]=decode("");
		decoded[4]=decode("");
		decoded[5]=decode("");
		decoded[6]=decode("");
		strings=decoded;
	}

	// XOR-decodes a literal with a rolling five-value key
	private static String decode(final String encoded) 
	{
		// Uses the same per-index scheme as InterceptorBinder's decode but with its own key table;
		// index 5 wraps back to the case-0 key.
		final char[] chars=encoded.toCharArray();
		for (int i=0;i<chars.length;i++) 
		{
			final int key;
			switch (i % 5) 
			{
				case 0:
					key=108;
					break;
				case 1:
					key=122;
					break;
				case 2:
					key=126;
					break;
				case 3:
					key=117;
					break;
				default:
					key=59;
					break;
			}
			chars[i]=(char)(chars[i]^key);
		}
		return new String(chars).intern();
	}
 
}
