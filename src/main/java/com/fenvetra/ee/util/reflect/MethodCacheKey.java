/*
 * Value key that combines a method name with a list of parameter type keys and is equal to another
 * key when both parts are equal.
 */
package com.fenvetra.ee.util.reflect;

import java.util.List;

/** Key of a method cache: method name plus parameter type keys. */
public final class MethodCacheKey {
    private final String name;
    private final List<String> signature;

    public MethodCacheKey(String name, List<String> signature) {
        this.name = name;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MethodCacheKey && name.equals(((MethodCacheKey) o).name)
                && signature.equals(((MethodCacheKey) o).signature);
    }

    @Override
    public int hashCode() {
        // Mixes both parts so overloads that share a name usually hash apart; neither field may be
        // null.
        return 31 * name.hashCode() + signature.hashCode();
    }
}
