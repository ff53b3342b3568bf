/*
 * A set over a ConcurrentHashMapImpl whose keys are the elements and whose values are all the
 * shared PRESENT marker. add and containsAndPut both rest on putIfAbsent, so when two threads
 * insert the same element at once, only one of them sees it as new.
 */
package com.fenvetra.ee.util.javaspecific;

import java.util.AbstractMap;
import java.util.Collection;

public class ConcurrentSetImpl<K> {
    private static Object PRESENT = new Object();
    ConcurrentHashMapImpl<K, Object> map = new ConcurrentHashMapImpl<K, Object>();

    /**
     * @return true if the set already contains the specified key
     */
    public boolean containsAndPut(K o) {
        // The inverse of add: true means the element was already present and nothing changed.
        return this.map.putIfAbsent(o, PRESENT) != null;
    }

        public boolean contains(K o) {
            return this.map.containsKey(o);
        }

    public boolean add(K o) {
        // True only for the caller whose putIfAbsent created the entry.
        return this.map.putIfAbsent(o, PRESENT) == null;
    }

    public boolean has(K o) {
        return this.map.containsKey(o);
    }
        public boolean isEmpty()
        {
        	return this.map.isEmptyNow();
        }
        public ElementIterator<K> keyIterator()
        {
        	return this.map.keyIterator();
        }

    public boolean remove(K o) {
        // True when a mapping existed and was removed.
        return (this.map.remove(o)) != null;
    }

    public int size() {
        return this.map.size();
    }

    public void clear() {
        this.map.clear();
    }

    public ElementIterator<K> iterator() {
        return new ElementIterator<K>(((AbstractMap<K, Object>) this.map).keySet().iterator());
    }

     public Collection<K> keys()
     {
    	 return this.map.keySetView();
     }

}
