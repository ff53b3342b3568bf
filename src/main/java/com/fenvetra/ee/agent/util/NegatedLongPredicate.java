/*
 * Inverts membership: test is true exactly when the wrapped ReadableLongSet does not contain the
 * time. For example, a set holding only 5 makes test(5) false and test(6) true.
 */
package com.fenvetra.ee.agent.util;

class NegatedLongPredicate implements LongPredicate {
    private final ReadableLongSet delegate;

    final Clock source;

    public NegatedLongPredicate(Clock source, ReadableLongSet delegate) {
        this.source = source;
        this.delegate = delegate;
    }


    public boolean test(long time) {
        return !delegate.contains(time);
    }
}
