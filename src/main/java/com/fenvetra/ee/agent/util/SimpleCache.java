/*
 * Concrete BaseCache whose keys are wrapped as StrongCacheKey, so lookups, eviction and expiry all
 * follow the base class. Each constructor only forwards its arguments to the base class.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.spi.TimedExecutor;

/**
 * Cache which uses strong key references
 */
public class SimpleCache<K,V> extends BaseCache<K,V>
{
	public SimpleCache (int maxSize, int targetPercent)
	{
		// Expiry of zero means the cache is never registered with the sweeper and entries leave
		// only through eviction or remove.
		this(maxSize, targetPercent, null, 0L);
	}
	public SimpleCache (int maxSize, int targetPercent, String name)
	{
		this(maxSize, targetPercent, name, 0L);
	}
	public SimpleCache (int maxSize, int targetPercent, String name, long expiryTimeoutSecs)
	{
		super(maxSize, targetPercent, name, expiryTimeoutSecs);
	}
	public SimpleCache(int maxSize, int targetPercent, String name,
			long expiryTimeoutSecs, KeyValueMatcher<K,V> evictionPolicy) 
	{
		super(maxSize, targetPercent, name, expiryTimeoutSecs, evictionPolicy);
	}
	public SimpleCache(int maxSize, int targetPercent, String name,
			long expiryTimeoutSecs, KeyValueMatcher<K,V> evictionPolicy,
			TimedExecutor executor, SweeperCallback callback) 
			{
		super(maxSize, targetPercent, name, expiryTimeoutSecs, evictionPolicy, executor,
				callback);
			}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected CacheKey createKey (K key)
	{
		// Each key is wrapped together with this cache; the wrapper is what the underlying map
		// stores and compares.
		return new StrongCacheKey (this, key);
	}
}
