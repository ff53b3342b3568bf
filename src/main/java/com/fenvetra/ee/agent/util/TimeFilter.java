package com.fenvetra.ee.agent.util;

/**
 * Represents the state of a time filter.
 */
public interface TimeFilter extends ReadableLongSet {
	
	/**
	 * Returns true iff the supplied time matches the time filter criteria.
	 */
    boolean contains(long time);
}
