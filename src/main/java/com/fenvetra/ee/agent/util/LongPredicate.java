/*
 * Test on a primitive long value that returns true or false.
 */
package com.fenvetra.ee.agent.util;

public interface LongPredicate {
    boolean test(long i);
}
