package com.fenvetra.ee.util.collections;

/** Settings of a {@link ConcurrentReferenceMap}: how keys/values are held and how keys are compared. */
public final class ConcurrentReferenceHashMap {
    private ConcurrentReferenceHashMap() {
    }

    public enum ReferenceType {
        STRONG, WEAK
    }

    public enum Option {
        IDENTITY_COMPARISONS
    }
}
