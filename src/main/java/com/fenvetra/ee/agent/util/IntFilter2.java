package com.fenvetra.ee.agent.util;

/**
 * Predicate on int values.
 */
public interface IntFilter2 {

	boolean test(int value);
}
