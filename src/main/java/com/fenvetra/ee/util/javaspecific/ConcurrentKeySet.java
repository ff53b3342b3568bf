package com.fenvetra.ee.util.javaspecific;

import java.util.AbstractMap;
import java.util.Collection;

public class ConcurrentKeySet<K> {
    private static Object PRESENT = new Object();
    ConcurrentHashMapImpl<K, Object> map = new ConcurrentHashMapImpl<K, Object>();

    /**
     * @return true if the set already contains the specified key
     */
    public boolean containsAndPut(K o) {
        return this.map.putIfAbsent(o, PRESENT) != null;
    }

        public boolean contains(K o) {
            return this.map.containsKey(o);
        }
        public boolean isEmpty()
        {
        	return this.map.isEmptyNow();
        }
        public SimpleIterator<K> keyIterator()
        {
        	return this.map.keyIterator();
        }

    public boolean remove(K o) {
        return (this.map.remove(o)) != null;
    }

    public int size() {
        return this.map.size();
    }

    public void clear() {
        this.map.clear();
    }

    public SimpleIterator<K> iterator() {
        return new SimpleIterator<K>(((AbstractMap<K, Object>) this.map).keySet().iterator());
    }

     public Collection<K> keys()
     {
    	 return this.map.keySetView();
     }

}
