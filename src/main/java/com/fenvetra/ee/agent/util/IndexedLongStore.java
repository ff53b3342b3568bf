/*
 * Contract for a mutable set of long keys that also exposes its entries by position: key queries
 * return indexes, counts or sizes, and index-based calls read, set, add to, count or swap stored
 * long values.
 */
package com.fenvetra.ee.agent.util;

public interface IndexedLongStore extends MutableLongSet, RandomAccessMarker {
    int indexOfKey(final long p0);
    
    int countOfKey(final long p0);
    
    int lastIndexOfKey(final long p0);
    
    int sizeOfKey(final long p0);
    
    void removeKey(final long p0);
    
    void setValue(final int p0, final long p1);
    
    long addValue(final int p0, final long p1);
    
    long getValue(final int p0);
    
    long getCount(final int p0);
    
    void swapValues(final int p0, final int p1);
    
    boolean equals(final Object p0);
    
    int hashCode();
}
