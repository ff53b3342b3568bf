/*
 * Holds one reference in an AtomicReference, so each get, set and swap is atomic on its own; the
 * no-argument constructor starts it at null.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.util.spi.ValueHolder;

import java.util.concurrent.atomic.AtomicReference;

public class AtomicValueHolder<V>
implements ValueHolder<V> {
    private final AtomicReference<V> value;

    public AtomicValueHolder(V initialValue) {
        this.value = new AtomicReference<V>(initialValue);
    }

    public AtomicValueHolder() {
        this.value = new AtomicReference<V>();
    }

    @Override
    public V getValue() {
        return this.value.get();
    }

    @Override
    public void setValue(V o) {
        this.value.set(o);
    }

    @Override
    public V exchangeValue(V newValue) {
        // Returns the reference held just before newValue was stored.
        return this.value.getAndSet(newValue);
    }

    @Override
    public String toString() {
        return this.value.toString();
    }
}
