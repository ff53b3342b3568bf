package com.fenvetra.ee.agent.util;

/** Decides whether a cache entry may be evicted. */
public interface KeyValueMatcher<K, V> {
	boolean matches(K key, V value);
}
