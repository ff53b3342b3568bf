package com.fenvetra.ee.agent.util;

/** A cache key holding its key strongly. */
class StrongCacheKey<K> extends CacheKey<K> {
	private final K key;

	StrongCacheKey(BaseCache<K, ?> cache, K key) {
		super(key);
		this.key = key;
	}

	@Override
	K getKey() {
		return key;
	}
}
