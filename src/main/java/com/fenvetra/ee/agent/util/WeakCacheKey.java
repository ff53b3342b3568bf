package com.fenvetra.ee.agent.util;

/** A cache key holding its key weakly; the cleared reference is queued on the cache's queue. */
class WeakCacheKey<K> extends CacheKey<K> {
	private final KeyReference<K> ref;

	WeakCacheKey(ReferenceCache<K, ?> cache, K key) {
		super(key);
		this.ref = new KeyReference<K>(key, this, cache.queue);
	}

	@Override
	K getKey() {
		return ref.get();
	}
}
