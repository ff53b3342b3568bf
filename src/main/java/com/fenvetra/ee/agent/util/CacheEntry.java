/*
 * Pairs a cached value with its key and two access stamps, one from the wall clock and one from
 * the owning cache's clock. Ordering compares only the cache-clock stamp, so sorting puts the
 * least recently accessed entry first. The stamps are volatile so other threads can update them
 * without locking.
 */
package com.fenvetra.ee.agent.util;

/** A cached value with its last access; ordered oldest access first. */
class CacheEntry implements Comparable<CacheEntry> {
	private final Object value;
	private final CacheKey<?> key;
	volatile long lastAccessMillis;
	volatile long lastAccessTime;

	CacheEntry(BaseCache<?, ?> cache, Object value, CacheKey<?> key) {
		this.value = value;
		this.key = key;
		this.lastAccessMillis = System.currentTimeMillis();
		this.lastAccessTime = cache.currentTime();
	}

	CacheKey<?> getKey() {
		return key;
	}

	Object getValue() {
		return value;
	}

	public int compareTo(CacheEntry o) {
		return Long.compare(lastAccessTime, o.lastAccessTime);
	}
}
