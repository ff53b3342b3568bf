package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap.ReferenceType;
import com.fenvetra.ee.util.collections.ConcurrentReferenceMap;

/**
 * Builds a {@link ConcurrentReferenceMap}: weak keys unless another key reference type is given, strong values.
 * The category and name label the map for its callers; the map itself does not use them.
 */
public class ReferenceMapBuilder<K, V> {
    private ReferenceType keyType = ReferenceType.WEAK;

    public ReferenceMapBuilder<K, V> keyReferenceType(ReferenceType keyType) {
        this.keyType = keyType;
        return this;
    }

    public ReferenceMapBuilder<K, V> withCategory(String category) {
        return this;
    }

    public ReferenceMapBuilder<K, V> withName(String name) {
        return this;
    }

    public ConcurrentReferenceMap<K, V> build() {
        return new ConcurrentReferenceMap<K, V>(keyType, ReferenceType.STRONG);
    }
}
