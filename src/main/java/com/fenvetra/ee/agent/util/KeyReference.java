package com.fenvetra.ee.agent.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** The weak reference of a {@link WeakCacheKey}, knowing the cache key to remove once cleared. */
class KeyReference<K> extends WeakReference<K> {
	final CacheKey<K> key;

	KeyReference(K referent, CacheKey<K> key, ReferenceQueue<? super K> queue) {
		super(referent, queue);
		this.key = key;
	}
}
