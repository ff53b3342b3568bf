/*
 * Tests SimpleCache for least-recently-used eviction, putIfAbsent and remove, and idle expiry
 * through the static BaseCache.expireAll. Also tests ReferenceCache lookup by an equal but
 * distinct key.
 */
package com.fenvetra.ee.agent.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CacheTest {
	@Test
	public void evictsLeastRecentlyUsed() {
		// After four puts, reading "a" makes it recently used. Adding "e" then cuts the cache to 3
		// entries and drops "b" and "c", the least recently used.
		SimpleCache<String, Integer> cache = new SimpleCache<String, Integer>(4, 25);
		for (String k : new String[] { "a", "b", "c", "d" }) cache.put(k, k.length());
		assertNotNull(cache.get("a"));
		cache.put("e", 5);
		assertEquals(3, cache.size());
		assertNotNull(cache.get("a"));
		assertNull(cache.get("b"));
		assertNull(cache.get("c"));
	}

	@Test
	public void putIfAbsentKeepsFirst() {
		SimpleCache<String, Integer> cache = new SimpleCache<String, Integer>(0, 0);
		assertNull(cache.putIfAbsent("k", 1));
		assertEquals(Integer.valueOf(1), cache.putIfAbsent("k", 2));
		cache.remove("k");
		assertNull(cache.get("k"));
	}

	@Test
	public void expiryRemovesIdleEntriesOnly() {
		// The last argument is the idle limit of 1. Moving the "old" entry's lastAccessMillis back
		// 5000 ms makes expireAll remove only that entry.
		SimpleCache<String, Integer> cache = new SimpleCache<String, Integer>(0, 0, "t", 1L);
		cache.put("old", 1);
		cache.put("new", 2);
		for (Object e : cache.entries.values())
			if (((CacheEntry) e).getValue().equals(1)) ((CacheEntry) e).lastAccessMillis -= 5000;
		BaseCache.expireAll();
		assertNull(cache.get("old"));
		assertEquals(Integer.valueOf(2), cache.get("new"));
		assertTrue(BaseCache.countLive() >= 1);
	}

	@Test
	public void referenceCacheLooksUpByEqualKey() {
		ReferenceCache<String, Integer> cache = new ReferenceCache<String, Integer>(10, 50);
		// new String gives distinct instances, so the hit on an equal key shows lookup by
		// equality. The entry stays after run() while key is still held.
		String key = new String("key");
		cache.put(key, 7);
		assertEquals(Integer.valueOf(7), cache.get(new String("key")));
		cache.run();
		assertEquals(1, cache.size());
	}
}
