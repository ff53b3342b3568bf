/*
 * A LongPredicate that returns the opposite of the result of the predicate it wraps, for every
 * value.
 */
package com.fenvetra.ee.agent.util;

class NegatingLongPredicate implements LongPredicate {
    private LongPredicate delegate;
    final LongPredicates owner;

    public NegatingLongPredicate(LongPredicates owner, LongPredicate delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
 public boolean test(long i) {
        return !delegate.test(i);
    }
}
