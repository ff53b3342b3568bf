/*
 * Negates another int filter: test is true exactly when the delegate's test is false; owner is
 * stored but not read here.
 */
package com.fenvetra.ee.agent.util;

/**
 * Inverts the result of another filter.
 */
class InvertedIntFilter implements IntFilter2 {

	final IntFilter2 delegate;
	final AbstractIntPairCollection owner;
	
	InvertedIntFilter(AbstractIntPairCollection owner, IntFilter2 delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}
	
	@Override
	public boolean test(int t) {
		return !delegate.test(t);
	}
}
