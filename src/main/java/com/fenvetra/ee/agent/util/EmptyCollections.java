package com.fenvetra.ee.agent.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for all the fun stuff with collections in it.
 */
@SuppressWarnings({"unchecked"})
public class EmptyCollections {
    private static final EmptyMap EMPTY_MAP = new EmptyMap(null);
    private static final EmptyList EMPTY_LIST = new EmptyList(null);
	private static final Object[] EMPTY_ARRAY = new Object[0];
	private static final Iterator EMPTY_ITERATOR = new EmptyIterator(null);
	private static final EmptySet EMPTY_SET = new EmptySet(null);

    /**
     * Returns an empty map.
     */
    public static <K, V> Map<K, V> emptyMap() {
        return EMPTY_MAP;
    }

    /**
     * Returns an empty list.
     */
    public static <T> List<T> emptyList() {
        return EMPTY_LIST;
    }

	/**
	 * Returns an empty set.
	 *
	 * @param <T> the type of the set.
	 * @return an empty set.
	 */
	public static <T> Set<T> emptySet() {
		return EMPTY_SET;
	}

	static final EmptySet emptySetInstance() {
    	return EMPTY_SET;
    }
    
    static final EmptyList emptyListInstance() {
    	return EMPTY_LIST;
    }
    
    static Iterator emptyIteratorInstance() {
    	return EMPTY_ITERATOR;
    }
    
	/**
	 * Returns a zero-length array.
	 *
	 * @return zero-length array.
	 */
	static Object[] emptyArray() {
		return EMPTY_ARRAY;
	}
}
