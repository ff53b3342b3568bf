package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * An instrumentation point that also probes the bytecode of the methods it visits, through its matcher.
 */
public interface ProbeProvider
{
	AbstractMethodMatcher getMatcher();
}
