/*
 * Keeps a ConcurrentHashMapImpl from growing past a limit by asking a BoundsState guard for room
 * before put or putIfAbsent inserts a new key. Keys that already map to a non-null value skip the
 * guard, so replacing a value costs no reservation. Every constructor builds the guard with
 * BoundedSetBuilder and then sets its load factor to LOAD_FACTOR. The constructors differ in
 * initial capacity and in which policy, handler, description, resource type, transaction monitor
 * and configuration they pass. The setters and getBounds all reach that one guard.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.agent.configuration.AgentConfiguration;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.collections.bounded.Boundable;
import com.fenvetra.ee.util.collections.bounded.BoundsExceededHandler;
import com.fenvetra.ee.util.collections.bounded.BoundsGuard;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;

public class BoundedConcurrentHashMap<K,V> extends ConcurrentHashMapImpl<K,V> implements Boundable
{
	private static final long serialVersionUID = 1L;
	private final BoundsState bounds;
	
	/**
	 * Applied only to the bounds guard through setLoadFactor, never passed to the underlying map
	 * when it is constructed.
	 */
	private static final float LOAD_FACTOR = 0.1f;
	
	public BoundedConcurrentHashMap(int initialCapacity, int limit)
	{
		super(initialCapacity);
		this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).build();
		this.bounds.setLoadFactor(LOAD_FACTOR);
	}
	
	public BoundedConcurrentHashMap(int limit, BoundsPolicy policy)
	{
		this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).policy(policy).build();
		this.bounds.setLoadFactor(LOAD_FACTOR);
	}
	
	public BoundedConcurrentHashMap(int initialCapacity, int limit, BoundsPolicy policy, String description, String resourceType)
	{
		super(initialCapacity);
		this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).policy(policy).description(description).resourceType(resourceType).build();
		this.bounds.setLoadFactor(LOAD_FACTOR);
	}
	
	public BoundedConcurrentHashMap(int limit, BoundsPolicy policy, String description, String resourceType)
	{
		this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).policy(policy).description(description).resourceType(resourceType).build();
		this.bounds.setLoadFactor(LOAD_FACTOR);
	}
	
	public BoundedConcurrentHashMap(int limit, BoundsPolicy policy, BoundsExceededHandler handler, String description, String resourceType)
	{
		super();
		// Takes the transaction monitor from the JavaAgentBootExtension singleton and the
		// configuration from ScheduledExecutorProvider, so both must be ready when this
		// constructor runs.
		this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).policy(policy).handler(handler).description(description).resourceType(resourceType).transactionMonitor(JavaAgentBootExtension.getInstance().getTransactionMonitor()).configuration(ScheduledExecutorProvider.getConfiguration()).build();
		this.bounds.setLoadFactor(LOAD_FACTOR);
	}
	
	 public BoundedConcurrentHashMap(int defaultLimit, String description, String resourceType)
	 {
		 this.bounds = new BoundedSetBuilder().boundable(this).limit(defaultLimit).description(description).resourceType(resourceType).build();
		 this.bounds.setLoadFactor(LOAD_FACTOR);
	 }
	 
	public BoundedConcurrentHashMap(int limit, BoundsPolicy policy, String description, String resourceType, TransactionMonitorAgent tma)
	{
		this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).policy(policy).description(description).resourceType(resourceType).transactionMonitor(tma).build();
		this.bounds.setLoadFactor(LOAD_FACTOR);
	}
	
	public BoundedConcurrentHashMap(int limit, BoundsPolicy policy, String description, String resourceType, TransactionMonitorAgent tma, AgentConfiguration configuration)
	{
		this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).policy(policy).description(description).resourceType(resourceType).transactionMonitor(tma).configuration(configuration).build();
		this.bounds.setLoadFactor(LOAD_FACTOR);
	}
	 
	 public BoundedConcurrentHashMap(int defaultLimit, String description, String resourceType, TransactionMonitorAgent tma)
	 {
		 this.bounds = new BoundedSetBuilder().boundable(this).limit(defaultLimit).description(description).resourceType(resourceType).transactionMonitor(tma).build();
		 this.bounds.setLoadFactor(LOAD_FACTOR);
	 }
	 
	 public BoundedConcurrentHashMap(int initialCapacity, int limit, String description, String resourceType, TransactionMonitorAgent tma)
	 {
		 super(initialCapacity);
		 this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).description(description).resourceType(resourceType).transactionMonitor(tma).build();
		 this.bounds.setLoadFactor(LOAD_FACTOR);
	 }
	 
	 public BoundedConcurrentHashMap(int initialCapacity, int limit, String description, String resourceType)
	 {
		 super(initialCapacity);
		 this.bounds = new BoundedSetBuilder().boundable(this).limit(limit).description(description).resourceType(resourceType).build();
		 this.bounds.setLoadFactor(LOAD_FACTOR);
	 }
	
	 public void onLimitReduced(int newLimit)
	 {
		 
	 }

	 @Override
	 public V put(K key, V value)
	 {
		 V val = null;
		 // A non-null get means the key is present, so the guard is skipped: put of a new key "a"
		 // calls reserve(1), while a second put of "a" replaces the value without reserving. A
		 // refused reservation returns null, the same value put gives for a fresh key, so callers
		 // cannot tell the two apart from the result.
		 if (this.get(key) != null || bounds.reserve(1))
		 {
			 val = super.put(key, value);
		 }
		 return val;
	 }

	 @Override
	 public V putIfAbsent(K key, V value)
	 {
		 V val = null;
		 // Uses the same gate as put. For a key already present, the parent's putIfAbsent keeps
		 // the old value and returns it. A refused reservation returns null, which is also what
		 // putIfAbsent returns after a successful insert.
		 if (this.get(key) != null || bounds.reserve(1))
		 {
			 val = super.putIfAbsent(key, value);
		 }
		 
		 return val;
	 }

	 @Override
	 public int getCount()
	 {
		 // Counts through the parent's sizeCached rather than size.
		 return this.sizeCached();
	 }

	 @Override
	 public void setLimit(int limit)
	 {
		 bounds.setLimit(limit);
	 }

	 @Override
	 public void setPolicy(BoundsPolicy policy)
	 {
		 bounds.setPolicy(policy);
	 }

	 @Override
	 public BoundsGuard getBounds()
	 {
		 return bounds;
	 }
	 
	public void setWarnEnabled(boolean enabled)
	{
		bounds.setWarnEnabled(enabled);
	}
}
