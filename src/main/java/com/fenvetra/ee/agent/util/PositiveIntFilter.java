/*
 * Implements the int filter by handing each value straight to the wrapped filter, keeping the
 * collection it was built for alongside.
 */
package com.fenvetra.ee.agent.util;

/** Passes on the result of another filter. */
class PositiveIntFilter implements IntFilter2 {
	final IntFilter2 delegate;
	final AbstractIntPairCollection owner;

	PositiveIntFilter(AbstractIntPairCollection owner, IntFilter2 delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}

	public boolean test(int value) {
		return delegate.test(value);
	}
}
