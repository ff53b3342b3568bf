package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.reflect.ReflectiveOperation;

import java.util.Map;

/**
 * Cache of stack trace counters keyed by reflective operation.
 */
public interface ReflectionCache {
	
	/**
	 * Controls whether the cache will actually record data.
	 */
	boolean isEnabled();
	
	/**
	 * Enables or disables recording in the cache.
	 */
	void setEnabled(boolean flag);
	
	/**
	 * Reads the stack trace counter corresponding to the requested reflective operation.
	 */
	StackTraceCounter getEntry(ReflectiveOperation op);
	
	/**
	 * Reads the stack trace counter corresponding to the requested reflective operation.
	 * Creates a counter for the operation if none exists.
	 */
	StackTraceCounter getOrCreateEntry(ReflectiveOperation op);
	
	/**
	 * Returns the cache entries.
	 */
	Map<ReflectiveOperation,StackTraceCounter> getEntries();	
	
	/**
	 * Removes all content from the cache
	 */
	void clear();

}
