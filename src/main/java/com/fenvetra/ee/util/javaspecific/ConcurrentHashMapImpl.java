package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap;
import com.fenvetra.ee.util.collections.ConcurrentReferenceMap;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentHashMapImpl<K, V>
        extends ConcurrentHashMap<K, V> {
    private volatile boolean dirty = true;
    private int cachedSize;
    private static final Object MARKER = new Object();
    private static final ConcurrentReferenceMap<ConcurrentHashMapImpl, Object> INSTANCES;

    public ConcurrentHashMapImpl() {
        INSTANCES.put(this, MARKER);
    }

    public ConcurrentHashMapImpl(int initialCapacity) {
        super(initialCapacity);
        INSTANCES.put(this, MARKER);
    }

    public static ConcurrentReferenceMap<ConcurrentHashMapImpl, Object> getRegistry() {
        return INSTANCES;
    }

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

    public int sizeCached() {
        if (this.dirty) {
            this.dirty = false;
            this.cachedSize = super.size();
        }
        return this.cachedSize;
    }

    public boolean isEmptyNow() {
        return isEmpty();
    }

    static {
        INSTANCES = new ConcurrentReferenceMap<ConcurrentHashMapImpl, Object>(ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS);
    }
}
