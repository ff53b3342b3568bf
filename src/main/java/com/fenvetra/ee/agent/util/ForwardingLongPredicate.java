/*
 * Answers each test by asking the wrapped ReadableLongSet whether it contains the time, so the
 * predicate is true exactly for members of that set. The Clock is only kept as a field.
 */
package com.fenvetra.ee.agent.util;

class ForwardingLongPredicate implements LongPredicate {
    private final ReadableLongSet delegate;

    final Clock source;

    public ForwardingLongPredicate(Clock source, ReadableLongSet delegate) {
        this.source = source;
        this.delegate = delegate;
    }


    public boolean test(long time) {
        return delegate.contains(time);
    }
}
