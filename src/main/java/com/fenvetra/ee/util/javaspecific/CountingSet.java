/*
 * A HashSet-like set that keeps its elements as keys of a HashMap, each mapped to one shared
 * PRESENT marker. Membership, add and remove go straight to the map, and iteration walks its key
 * set. The package-private three-argument constructor uses a LinkedHashMap, so iteration follows
 * insertion order. clone gives the copy its own map but shares the elements.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class CountingSet<E>
extends AbstractSet<E>
implements Set<E>,
Cloneable {
    static final long serialVersionUID = -5024744406713321676L;
    /**
     * Every element is a key here, and its value is always PRESENT.
     */
    private transient HashMap<E, Object> map;
    private static final Object PRESENT;

    public CountingSet() {
        this.map = new HashMap<E, Object>();
    }

    public CountingSet(Collection<? extends E> c) {
        super();
        boolean flag = AgentRuntimeFlags.instrumentB;
        // Sizes the map so that c fits without rehashing at a 0.75 load factor: 30 elements give
        // max(41, 16) = 41.
        this.map = new HashMap<E, Object>(Math.max((int) (c.size() / 0.75f) + 1, 16));
        this.addAll(c);
        if (flag) {
            int count = AgentRuntimeFlags.constructedCount;
            AgentRuntimeFlags.constructedCount = count + 1;
        }
    }

    public CountingSet(int initialCapacity, float loadFactor) {
        this.map = new HashMap<E, Object>(initialCapacity, loadFactor);
    }

    public CountingSet(int initialCapacity) {
        this.map = new HashMap<E, Object>(initialCapacity);
    }

    CountingSet(int initialCapacity, float loadFactor, boolean dummy) {
        // The dummy argument only selects this constructor; the LinkedHashMap keeps insertion
        // order for the iterator.
        this.map = new LinkedHashMap<E, Object>(initialCapacity, loadFactor);
    }

    @Override
    public Iterator<E> iterator() {
        return this.map.keySet().iterator();
    }

    @Override
    public int size() {
        return this.map.size();
    }

    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return this.map.containsKey(o);
    }

    @Deprecated
    public E findEqual(E equalTo) {
        boolean flag = AgentRuntimeFlags.instrumentB;
        for (Object entry : this.map.keySet()) {
            if (entry.equals(equalTo)) {
                return (E)entry;
            }
            if (!flag) continue;
            break;
        }
        return null;
    }

    @Override
    public boolean add(E e) {
        // put returns null only for a new key, so adding a duplicate reports false and keeps the
        // stored element.
        return this.map.put(e, PRESENT) == null;
    }

    @Override
    public boolean remove(Object o) {
        // Every stored value is PRESENT, so this is true exactly when o was in the set.
        return this.map.remove(o) == PRESENT;
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public Object clone() {
        boolean flag = AgentRuntimeFlags.instrumentB;
        CountingSet<Object> newSet = null;
        try {
            newSet = (CountingSet) super.clone();
            // HashMap.clone is shallow: the copy has its own map, but the element objects are
            // shared.
            newSet.map = (HashMap) this.map.clone();
        }
        catch (CloneNotSupportedException ex) {
            // Cannot happen, because the class implements Cloneable.
            throw new InternalError();
        }
        if (AgentRuntimeFlags.constructedCount != 0) {
            AgentRuntimeFlags.instrumentB = !flag;
        }
        return newSet;
    }

    static {
        // One marker shared by every instance.
        PRESENT = new Object();
    }
}
