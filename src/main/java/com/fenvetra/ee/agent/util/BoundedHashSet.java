package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.agent.configuration.ConfigurationProvider;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

import java.util.HashSet;

/**
 * A hash set with a maximum size.
 *
 * @param <E> The type of objects to store in the set.
 */
public class BoundedHashSet<E> extends HashSet<E> implements com.fenvetra.ee.util.collections.bounded.Boundable
{
	private static final long serialVersionUID = 1L;
	private final BoundsState bounds;

	/**
	 * Creates a new BoundedHashSet with the specified initial capacity and maximum size.
	 * @param initialCapacity the initial capacity of the hash set
	 * @param maximumSize the maximum number of elements in the set
	 */
	public BoundedHashSet(int initialCapacity, int maximumSize) {
		super(initialCapacity);
		
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.build();
	}

	/**
	 * Creates a new BoundedHashSet with the specified initial capacity, load factor and maximum size.
	 * @param initialCapacity the initial capacity of the hash set
	 * @param loadFactor the load factor
	 * @param maximumSize the maximum number of elements in the set
	 */
	public BoundedHashSet(int initialCapacity, float loadFactor, int maximumSize) {
		super(initialCapacity, loadFactor);
		
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.build();
		
	}

	/**
	 * Creates a new BoundedHashSet with the specified maximum size and policy, using the default
	 * initial capacity and load factor.
	 * @param maximumSize the maximum number of elements in the set
	 * @param policy the bounding policy determines what to do when the maximum size has been reached and
	 * <tt>add()</tt> is called
	 */
	public BoundedHashSet(int maximumSize, BoundsPolicy policy) {
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.policy(policy)
			.build();
	}

	/**
	 * Creates a new BoundedHashSet with the specified initial capacity
	 * maximum size and policy.
	 * @param initialCapacity the initial capacity of the hash set
	 * @param maximumSize the maximum number of elements in the set
	 * @param policy the bounding policy determines what to do when the maximum size has been reached and
	 * <tt>add()</tt> is called
	 * @param name a short name associated with the data type contained in the bounded set
	 * @param description a description of the bounded set
	 */
	public BoundedHashSet(int initialCapacity, int maximumSize, BoundsPolicy policy, String name, String description) {
		super(initialCapacity);
		
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.policy(policy)
			.name(name)
			.description(description)
			.build();
	}

	/**
	 * Creates a new BoundedHashSet with the specified initial capacity,
	 * load factor, maximum size and policy.
	 * @param initialCapacity the initial capacity of the hash set
	 * @param loadFactor the load factor
	 * @param maximumSize the maximum number of elements in the set
	 * @param policy the bounding policy determines what to do when the maximum size has been reached and
	 * <tt>add()</tt> is called
	 * @param name a short name associated with the data type contained in the bounded set
	 * @param description a description of the bounded set
	 */
	public BoundedHashSet(int initialCapacity, float loadFactor, int maximumSize, BoundsPolicy policy, String name, String description) {
		super(initialCapacity, loadFactor);
		
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.policy(policy)
			.name(name)
			.description(description)
			.build();
	}

	/**
	 * Creates a new BoundedHashSet with the specified maximum size,
	 * policy, name and description, using the default initial capacity and load factor.
	 * @param maximumSize the maximum number of elements in the set
	 * @param policy the bounding policy determines what to do when the maximum size has been reached and
	 * <tt>add()</tt> is called
	 * @param name a short name associated with the data type contained in the bounded set
	 * @param description a description of the bounded set
	 */
	public BoundedHashSet(int maximumSize, BoundsPolicy policy, String name, String description) {
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.policy(policy)
			.name(name)
			.description(description)
			.build();
	}

	/**
	 * Creates a new BoundedHashSet with the specified maximum size,
	 * name and description, using the default initial capacity and load factor
	 * and no explicit bounding policy.
	 * @param maximumSize the maximum number of elements in the set.
	 * @param name a short name associated with the data type contained in the bounded set.
	 * @param description a description of the bounded set.
	 */
	public BoundedHashSet(int maximumSize, String name, String description) {
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.name(name)
			.description(description)
			.build();		
	}
	
	/**
	 * Creates a new BoundedHashSet with the specified initial capacity,
	 * maximum size, name, description and transaction monitor.
	 * @param initialCapacity the initial capacity of the hash set
	 * @param maximumSize the maximum number of elements in the set
	 * @param name a short name associated with the data type contained in the bounded set
	 * @param description a description of the bounded set
	 */
	public BoundedHashSet(int initialCapacity, int maximumSize, String name, String description, TransactionMonitorAgent transactionMonitor) {
		super(initialCapacity);
		
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.name(name)
			.description(description)
			.transactionMonitor(transactionMonitor)
			.build();
	}

	/**
	 * Creates a new BoundedHashSet with the specified initial capacity,
	 * maximum size, policy, name, description, transaction monitor and configuration provider.
	 * @param initialCapacity the initial capacity of the hash set
	 * @param maximumSize the maximum number of elements in the set
	 * @param policy the bounding policy determines what to do when the maximum size has been reached and
	 * <tt>add()</tt> is called
	 * @param name a short name associated with the data type contained in the bounded set
	 * @param description a description of the bounded set
	 */
	public BoundedHashSet(int initialCapacity, int maximumSize, BoundsPolicy policy, String name, String description,
			TransactionMonitorAgent transactionMonitor, ConfigurationProvider provider) {
		super(initialCapacity);
		
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.policy(policy)
			.name(name)
			.description(description)
			.transactionMonitor(transactionMonitor)
			.configurationProvider(provider)
			.build();
	}

	/**
	 * Creates a new BoundedHashSet with the specified initial capacity,
	 * maximum size, name and description.
	 * @param initialCapacity the initial capacity of the hash set
	 * @param maximumSize the maximum number of elements in the set
	 * @param name a short name associated with the data type contained in the bounded set
	 * @param description a description of the bounded set
	 */
	public BoundedHashSet(int initialCapacity, int maximumSize, String name, String description) {
		super(initialCapacity);
		
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.name(name)
			.description(description)
			.build();
	}

	public BoundedHashSet(int initialCapacity, float loadFactor, int maximumSize, String name, String description) {
		super(initialCapacity, loadFactor);
		
		bounds = new BoundedSetBuilder()
			.collection(this)
			.limit(maximumSize)
			.name(name)
			.description(description)
			.build();
	}

	public void onLimitReduced(int limit) { }

	@Override
	public boolean add(E e) {
		boolean result = false;

		if (contains(e) || bounds.canAdd(1)) {
			result = super.add(e);
		}

		return result;
	}

	public int getCount() {
		return size();
	}

	public void setLimit(int limit) {
		bounds.setLimit(limit);
	}

	public void setPolicy(BoundsPolicy policy) {
		bounds.setPolicy(policy);
	}

	public com.fenvetra.ee.util.collections.bounded.BoundsGuard getBounds() {
		return bounds;
	}

	public void setWarnEnabled(boolean value) {
		bounds.setWarnEnabled(value);
	}
}
