package com.fenvetra.ee.agent.util;

/** A cache key, equal to another when their keys are equal. */
abstract class CacheKey<K> {
	private final int hash;

	CacheKey(K key) {
		hash = key == null ? 0 : key.hashCode();
	}

	abstract K getKey();

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof CacheKey)) return false;
		Object key = getKey();
		return key != null && key.equals(((CacheKey<?>) o).getKey());
	}
}
