package com.fenvetra.ee.agent.util;

/** A set of long values that can be queried. */
public interface ReadableLongSet {
	boolean contains(long value);
}
