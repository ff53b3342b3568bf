package com.fenvetra.ee.agent.util;

/** One part of a {@link PropertyTemplate}: combines the value so far with what this part yields for the context. */
interface BinaryCombiner {
	Object combine(Object context, Object prior) throws WrappedException;
}
