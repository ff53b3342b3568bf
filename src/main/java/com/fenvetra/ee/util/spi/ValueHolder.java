/*
 * Declares get, set and atomic-style exchange of one value of type V.
 */
package com.fenvetra.ee.util.spi;

public interface ValueHolder<V> {
    V getValue();
    void setValue(V value);
    V exchangeValue(V value);
}
