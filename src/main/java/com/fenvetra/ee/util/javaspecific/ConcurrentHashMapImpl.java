/*
 * A ConcurrentHashMap that registers each new instance in a shared static map and caches its own
 * size. Every overridden mutator sets a dirty flag after delegating, and sizeCached recounts only
 * while that flag is set, so the cache follows only changes made through those overrides.
 * isEmptyNow and the two views read the live map.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap;
import com.fenvetra.ee.util.collections.ConcurrentReferenceMap;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

public class ConcurrentHashMapImpl<K, V>
        extends ConcurrentHashMap<K, V> {
    /**
     * Starts true so the first sizeCached call counts the map.
     */
    private volatile boolean dirty = true;
    private int cachedSize;
    private static final Object MARKER = new Object();
    /**
     * Built with weak keys and values and identity comparison. Identity matters because
     * ConcurrentHashMap's equals and hashCode follow its contents, so two maps with equal entries,
     * or one map before and after a change, would otherwise collide.
     */
    private static final ConcurrentReferenceMap<ConcurrentHashMapImpl, Object> INSTANCES;

    public ConcurrentHashMapImpl() {
        // Registers this map under the shared MARKER value; the static initializer has already
        // run, so INSTANCES is set.
        INSTANCES.put(this, MARKER);
    }

    public ConcurrentHashMapImpl(int initialCapacity) {
        super(initialCapacity);
        INSTANCES.put(this, MARKER);
    }

    public static ConcurrentReferenceMap<ConcurrentHashMapImpl, Object> getRegistry() {
        return INSTANCES;
    }

    /**
     * Returns the same map as getRegistry.
     */
    public static ConcurrentReferenceMap<ConcurrentHashMapImpl, Object> getInstanceMap() {
        return INSTANCES;
    }

    public ElementIterator<K> keyIterator() {
        return new ElementIterator<K>(((AbstractMap<K, V>) this).keySet().iterator());
    }

    public ElementIterator<V> valueIterator() {
        return new ElementIterator<V>(this.values().iterator());
    }

    public Collection<K> keySetView() {
        return super.keySet();
    }

    public Collection<V> valuesView() {
        return super.values();
    }

    @Override
    public V put(K k, V v) {
        try {
            return super.put(k, v);
        }
        finally {
            // Set in finally so the cache is invalidated even when the call throws, for example on
            // a null key or value, which ConcurrentHashMap rejects.
            this.dirty = true;
        }
    }

    @Override
    public V putIfAbsent(K k, V v) {
        try {
            return super.putIfAbsent(k, v);
        }
        finally {
            this.dirty = true;
        }
    }

    @Override
    public V remove(Object k) {
        try {
            return super.remove(k);
        }
        finally {
            this.dirty = true;
        }
    }

    @Override
    public boolean remove(Object k, Object v) {
        try {
            return super.remove(k, v);
        }
        finally {
            this.dirty = true;
        }
    }

    @Override
    public void clear() {
        try {
            super.clear();
        }
        finally {
            this.dirty = true;
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        try {
            super.putAll(m);
        }
        finally {
            this.dirty = true;
        }
    }

    @Override
    public V replace(K k, V v) {
        try {
            return super.replace(k, v);
        }
        finally {
            this.dirty = true;
        }
    }

    @Override
    public boolean replace(K k, V oldValue, V newValue) {
        try {
            return super.replace(k, oldValue, newValue);
        }
        finally {
            this.dirty = true;
        }
    }

    @Override
    public V computeIfAbsent(K k, Function<? super K, ? extends V> f) {
        try {
            return super.computeIfAbsent(k, f);
        }
        finally {
            // Marked dirty whether or not the function added an entry, and also when the function
            // throws.
            this.dirty = true;
        }
    }

    @Override
    public V computeIfPresent(K k, BiFunction<? super K, ? super V, ? extends V> f) {
        try {
            return super.computeIfPresent(k, f);
        }
        finally {
            this.dirty = true;
        }
    }

    @Override
    public V compute(K k, BiFunction<? super K, ? super V, ? extends V> f) {
        try {
            return super.compute(k, f);
        }
        finally {
            this.dirty = true;
        }
    }

    @Override
    public V merge(K k, V v, BiFunction<? super V, ? super V, ? extends V> f) {
        try {
            return super.merge(k, v, f);
        }
        finally {
            this.dirty = true;
        }
    }

    public int sizeCached() {
        // dirty is cleared before the count is taken, so a write that finishes during the count
        // sets it again and the next call recounts.
        if (this.dirty) {
            this.dirty = false;
            this.cachedSize = super.size();
        }
        return this.cachedSize;
    }

    /**
     * Asks the map directly and ignores the cached size.
     */
    public boolean isEmptyNow() {
        return isEmpty();
    }

    static {
        INSTANCES = new ConcurrentReferenceMap<ConcurrentHashMapImpl, Object>(ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS);
    }
}
