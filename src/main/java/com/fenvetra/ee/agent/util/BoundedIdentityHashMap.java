package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

import java.util.IdentityHashMap;

/**
 * Implementation of a bounded map, using an {@link IdentityHashMap} to store all elements.  
 * 
 * @param <K> the key type
 * @param <V> the value type
 */
public class BoundedIdentityHashMap<K, V> extends IdentityHashMap<K, V> implements com.fenvetra.ee.util.collections.bounded.Boundable
{
	private static final long serialVersionUID = 1L;
	private final BoundsState bounds;

	/**
	 * Creates a new bounded map using the specified initial capacity and maximum size.
	 * @param capacity the initial capacity.
	 * @param maximumSize the maximum size after which elements should stop being added to the map.
	 */
	public BoundedIdentityHashMap(int capacity, int maximumSize) {
		super(capacity);
		
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.build();
	}

	/**
	 * Creates a new bounded map using the specified maximum size and the
	 * default initial capacity.
	 * @param maximumSize the maximum size after which elements should stop being added to the map.
	 */
	public BoundedIdentityHashMap(int maximumSize, BoundsPolicy policy) {
		// capacity is defaulted by calling super()
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.policy(policy)
			.build();
	}

	/**
	 * Creates a new bounded map using the specified capacity and maximum size.
	 * @param capacity the initial capacity.
	 * @param maximumSize the maximum size after which elements should stop being added to the map.
	 */
	public BoundedIdentityHashMap(int capacity, int maximumSize, BoundsPolicy policy, String name, String description) {
		super(capacity);
		
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.policy(policy)
			.name(name)
			.description(description)
			.build();
	}

	
	/**
	 * Creates a new bounded map using the specified maximum size and the
	 * default initial capacity.
	 * @param maximumSize the maximum size after which elements should stop being added to the map.
	 */
	public BoundedIdentityHashMap(int maximumSize, BoundsPolicy policy, String name, String description) {
		// capacity is defaulted by calling super()
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.policy(policy)
			.name(name)
			.description(description)
			.build();
	}

	
	/**
	 * Creates a new bounded map using the specified maximum size and the
	 * default initial capacity.
	 * @param maximumSize the maximum size after which elements should stop being added to the map.
	 */
	public BoundedIdentityHashMap(int maximumSize, String name, String description) {
		// capacity is defaulted by calling super()
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.name(name)
			.description(description)
			.build();
	}

	/**
	 * Creates a new bounded map using the specified capacity and maximum size.
	 * @param capacity the initial capacity.
	 * @param maximumSize the maximum size after which elements should stop being added to the map.
	 */
	public BoundedIdentityHashMap(int capacity, int maximumSize, String name, String description) {
		super(capacity);
		
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.name(name)
			.description(description)
			.build();
	}
	
	/**
	 * {@inheritDoc} 
	 */
	@Override
	public V put(K key, V value) {
		V oldValue = null;

		if (this.get(key) != null || bounds.canAdd(1)) {
			oldValue = super.put(key, value);
		}

		return oldValue;
	}

	/**
	 * Method placeholder for {@link com.fenvetra.ee.util.collections.bounded.Boundable#onLimitReduced(int)} functionality.
	 * @param newLimit the limit.
	 */
	public void onLimitReduced(int newLimit) { }

	/**
	 * Returns the count. 
	 * @return size()
	 */
	public int getCount() {
		return this.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setLimit(int maximumSize) {
		bounds.setLimit(maximumSize);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setPolicy(BoundsPolicy policy) {
		bounds.setPolicy(policy);
	}

	/**
	 * {@inheritDoc}
	 */
	public com.fenvetra.ee.util.collections.bounded.BoundsGuard getBounds() {
		return bounds;
	}

	/**
	 * {@inheritDoc} 
	 */
	public void setWarnEnabled(boolean warnEnabled) {
		bounds.setWarnEnabled(warnEnabled);
	}

}
