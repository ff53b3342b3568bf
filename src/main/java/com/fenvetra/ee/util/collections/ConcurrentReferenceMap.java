/*
 * Wraps every key in a Key and, when values are weak, every value in a Value, all inside one
 * ConcurrentHashMap. Collected referents land on a shared queue. Reads, puts, single-key removes,
 * size and entrySet first call purge, which drains the queue and deletes the matching entries, so
 * stale entries go away lazily. Lookups build a strong Key that hashes and compares like the
 * stored one, so keys are found without being kept alive. A collected value reads as null, so such
 * entries count as absent.
 */
package com.fenvetra.ee.util.collections;

import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap.Option;
import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap.ReferenceType;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A concurrent map holding its keys and/or values weakly (default: weak keys, strong values). Entries whose key or
 * value was collected disappear. Keys compare by equals, or by identity with {@link Option#IDENTITY_COMPARISONS}.
 */
public class ConcurrentReferenceMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {
    /**
     * Keys are always Key wrappers. Values are the raw object, or a Value wrapper when weakValues
     * is set.
     */
    private final ConcurrentHashMap<Object, Object> map;
    /**
     * Shared by weak Key and Value references; purge tells them apart by type.
     */
    private final ReferenceQueue<Object> queue = new ReferenceQueue<Object>();
    private final boolean weakKeys;
    private final boolean weakValues;
    private final boolean identity;

    public ConcurrentReferenceMap(Option... options) {
        this(16, ReferenceType.WEAK, ReferenceType.STRONG, options);
    }

    public ConcurrentReferenceMap(ReferenceType keyType, ReferenceType valueType, Option... options) {
        this(16, keyType, valueType, options);
    }

    public ConcurrentReferenceMap(int initialCapacity, ReferenceType keyType, ReferenceType valueType, Option... options) {
        this.map = new ConcurrentHashMap<Object, Object>(initialCapacity);
        this.weakKeys = keyType == ReferenceType.WEAK;
        this.weakValues = valueType == ReferenceType.WEAK;
        // The option counts if it appears anywhere among the options; repeating it changes
        // nothing.
        this.identity = Arrays.asList(options).contains(Option.IDENTITY_COMPARISONS);
    }

    /** Wraps a key for storage (weak) or lookup (strong); both compare alike. */
    private static final class Key extends WeakReference<Object> {
        final Object strong;
        final int hash;
        final boolean identity;

        Key(Object k, boolean weak, boolean identity, ReferenceQueue<Object> q) {
            // Only weak keys register with the queue. A strong key is also held in strong, which
            // keeps the referent alive.
            super(k, weak ? q : null);
            this.strong = weak ? null : k;
            // The hash is computed once, so the Key stays in its bucket after its referent is
            // collected. In equals mode a null key throws NullPointerException here.
            this.hash = identity ? System.identityHashCode(k) : k.hashCode();
            this.identity = identity;
        }

        Object key() {
            // Returns null once a weak key has been collected.
            return strong != null ? strong : get();
        }

        public int hashCode() {
            return hash;
        }

        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Key)) {
                return false;
            }
            Object a = key();
            Object b = ((Key) o).key();
            // A cleared key equals only itself, through the o == this check. Because of this,
            // purge can remove an enqueued Key by identity, and no lookup can ever match it.
            return a != null && (identity ? a == b : a.equals(b));
        }
    }

    private static final class Value extends WeakReference<Object> {
        final Key key;

        Value(Object v, Key key, ReferenceQueue<Object> q) {
            super(v, q);
            this.key = key;
        }
    }

    public void purge() {
        Reference<?> r;
        while ((r = queue.poll()) != null) {
            if (r instanceof Value) {
                // A Value carries its Key so that its entry can be found. The two-argument remove
                // deletes the entry only while it still holds this very Value, so a newer value
                // put under the same key survives.
                map.remove(((Value) r).key, r);
            } else {
                // Otherwise r is a cleared Key, which matches its stored entry by identity.
                map.remove(r);
            }
        }
    }

    private Key lookup(Object k) {
        // A strong wrapper that is never queued and lives only for the call.
        return new Key(k, false, identity, null);
    }

    private Key store(Object k) {
        // Weak when weakKeys is set, and registered with the queue so that its collection leads to
        // removal.
        return new Key(k, weakKeys, identity, queue);
    }

    private Object wrap(Key key, Object v) {
        // The Value keeps the storing Key so that purge can find the entry.
        return weakValues ? new Value(v, key, queue) : v;
    }

    @SuppressWarnings("unchecked")
    private V unwrap(Object v) {
        // A cleared Value unwraps to null, so callers treat the entry as absent.
        return (V) (v instanceof Value ? ((Value) v).get() : v);
    }

    @Override
    public V get(Object key) {
        purge();
        // A null key returns null without touching the inner map.
        return key == null ? null : unwrap(map.get(lookup(key)));
    }

    @Override
    public boolean containsKey(Object key) {
        // Goes through get, so a key whose value has been collected reports false.
        return get(key) != null;
    }

    @Override
    public V put(K key, V value) {
        purge();
        Key k = store(key);
        // Returns the previous value, or null if there was none or it had been collected.
        return unwrap(map.put(k, wrap(k, value)));
    }

    @Override
    public V putIfAbsent(K key, V value) {
        purge();
        Key k = store(key);
        Object wrapped = wrap(k, value);
        while (true) {
            // When an entry exists but its value was collected, it counts as absent: replace swaps
            // in the new value only if the stale wrapper is still there, and oldValue (null) is
            // returned. If another thread changed the entry in between, the loop retries.
            Object old = map.putIfAbsent(k, wrapped);
            V oldValue = unwrap(old);
            if (old == null) {
                return null;
            }
            if (oldValue != null || map.replace(k, old, wrapped)) {
                return oldValue;
            }
        }
    }

    @Override
    public V remove(Object key) {
        purge();
        // Like get, this ignores null keys.
        return key == null ? null : unwrap(map.remove(lookup(key)));
    }

    @Override
    public boolean remove(Object key, Object value) {
        Key k = lookup(key);
        Object cur = map.get(k);
        // Removes the entry only if its current value equals the given one and the entry is
        // unchanged since it was read; a collected value never matches.
        return cur != null && value != null && value.equals(unwrap(cur)) && map.remove(k, cur);
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        Key k = lookup(key);
        Object cur = map.get(k);
        // The new value is wrapped against a fresh storing Key, and the swap happens only while
        // the entry is still the wrapper that was read.
        return cur != null && oldValue.equals(unwrap(cur)) && map.replace(k, cur, wrap(store(key), newValue));
    }

    @Override
    public V replace(K key, V value) {
        Key k = store(key);
        // store builds a weak Key when weakKeys is set; it still matches the existing entry
        // because equality goes by referent.
        return unwrap(map.replace(k, wrap(k, value)));
    }

    @Override
    public void clear() {
        // No purge runs here; references still queued point at entries that are gone, so a later
        // purge removes nothing for them.
        map.clear();
    }

    @Override
    public int size() {
        purge();
        // The count can include entries whose referents were collected but not yet enqueued.
        return map.size();
    }

    /** A snapshot of the live entries. */
    @Override
    @SuppressWarnings("unchecked")
    public Set<Map.Entry<K, V>> entrySet() {
        purge();
        // Copies into a fresh map so that iteration sees strong keys and values; changes to the
        // returned set do not reach this map.
        Map<K, V> live = identity ? new java.util.IdentityHashMap<K, V>() : new HashMap<K, V>();
        for (Map.Entry<Object, Object> e : map.entrySet()) {
            Object k = ((Key) e.getKey()).key();
            V v = unwrap(e.getValue());
            // Skips entries whose key or value was collected between purge and this read.
            if (k != null && v != null) {
                live.put((K) k, v);
            }
        }
        return live.entrySet();
    }
}
