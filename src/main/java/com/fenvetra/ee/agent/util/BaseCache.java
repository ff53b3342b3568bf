/*
 * Keyed cache on a ConcurrentHashMap that bounds its size and can expire idle entries. put and
 * putIfAbsent wrap each key through the subclass's createKey and then call evictIfNeeded. Once
 * size exceeds maxSize, evictIfNeeded trims entries in sorted order down to a target share, asking
 * the optional eviction policy first. Caches built with a positive expiry add a weak reference to
 * a static list, and the first registration creates and schedules a shared ReferenceSweeper.
 * expireAll walks that list, drops collected caches and calls expireEntries on the rest, which
 * compares each entry's last access time that get refreshes.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.javaspecific.DefaultLongState;
import com.fenvetra.ee.util.spi.LongState;
import com.fenvetra.ee.util.spi.TimedExecutor;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base class for a simple cache implementation.
 */
public abstract class BaseCache<K,V> 
{
	protected static Logger LOG = Logger.getLogger(decode(toChars("")));
	static final long DEFAULT_TIMEOUT = 300L;
	/**
	 * Read by getDefaultTimeout; setDefaultTimeout changes it and restarts the shared sweeper when
	 * one exists.
	 */
	static long defaultTimeout = DEFAULT_TIMEOUT;
	/**
	 * Filled by createMap during field initialization, before any subclass constructor body runs,
	 * so an overriding createMap cannot rely on the subclass's own fields.
	 */
	protected final ConcurrentMap<CacheKey,CacheEntry> entries = createMap();
	/**
	 * Guards eviction and expiry passes; both use tryLock, so a pass that finds the lock held is
	 * skipped rather than waited for.
	 */
	private Lock lock = new ReentrantLock();
	private int maxSize;
	private int targetPercent;
	@SuppressWarnings("unused")
	private String name;
	private volatile int putCount;
	@SuppressWarnings("unused")
	private volatile int removeCount;
	private volatile int lookups;
	private volatile int hits;
	private volatile int evictions;
	protected boolean expiring;
	private long expiryMillis;
	private KeyValueMatcher<K, V> evictionPolicy;
	/**
	 * Weak references to each expiring cache, created on the first registration and touched only
	 * inside the synchronized static methods, so a cache can still be collected while listed.
	 */
	static List<WeakReference<? extends BaseCache>> instances;
	private static ReferenceSweeper sweeper;
	private final LongState clock;
	/**
	 * Built once at class load; toString picks entries by index as labels between its counters.
	 */
	private static final String[] strings = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	
	/**
	 * Constructor.
	 * 
	 * @param maxSize - the max number of entries before they will be evicted.
	 * If zero no maximum is in effect.
	 * @param targetPercent - the percentage of maxSize to purge in one eviction pass.
	 * If maxSize is zero this value is ignored.
	 * @param name - an optional cache name
	 * @param expiryTimeoutSecs - the timeout for expiring entries based on last access time.
	 * If not positive, the cache is not registered for expiration.
	 * @param executor
	 */
	protected BaseCache (int maxSize, int targetPercent, String name, long expiryTimeoutSecs, TimedExecutor executor)
	{
		this (maxSize, targetPercent, name, expiryTimeoutSecs, null, executor, null);
	}
	protected BaseCache (int maxSize, int targetPercent, String name, long expiryTimeoutSecs)
	{
		this (maxSize, targetPercent, name, expiryTimeoutSecs, (KeyValueMatcher<K,V>)null);
	}
	protected BaseCache (int maxSize, int targetPercent, String name, long expiryTimeoutSecs, KeyValueMatcher<K,V> evictionPolicy)
	{
		this (maxSize, targetPercent, name, expiryTimeoutSecs, evictionPolicy, ScheduledExecutorProvider.getTimedExecutor(), null);
	}
	protected BaseCache (int maxSize, int targetPercent, String name, long expiryTimeoutSecs, KeyValueMatcher<K,V> evictionPolicy,
		TimedExecutor executor, SweeperCallback callback)
	{
		super();
		this.maxSize = maxSize;
		this.targetPercent = targetPercent;
		this.name = name;
		// Seconds become milliseconds, so 300 becomes 300000; expireEntries does nothing while
		// this is zero.
		this.expiryMillis = expiryTimeoutSecs * 1000L;
		this.evictionPolicy = evictionPolicy;
		this.clock = new DefaultLongState();
		// Zero or negative timeouts leave the cache unregistered and expiring false, so no sweeper
		// ever calls expireEntries on it.
		if (expiryTimeoutSecs > 0L)
		{
			registerInstance (this, executor, callback);
			expiring = true;
		}
	}
	@SuppressWarnings("unchecked")
	long currentTime ()
	{
		// Logical time from the DefaultLongState, stored by get in lastAccessTime; expiry itself
		// compares the wall-clock lastAccessMillis.
		return clock.getLimit ();
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected CacheEntry createEntry (K key, V value)
	{
		return new CacheEntry (this, value, createKey (key));
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected abstract CacheKey createKey (K key);
	@SuppressWarnings("rawtypes")
	protected ConcurrentHashMap<CacheKey,CacheEntry> createMap ()
	{
		return new ConcurrentHashMap<CacheKey,CacheEntry>();
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void put (K key, V value)
	{
		CacheEntry newEntry = createEntry (key, value);
		// A put on an existing key replaces that entry, so size does not grow, yet the put is
		// still counted and eviction still checked.
		this.entries.put (newEntry.getKey (), newEntry);
		++putCount;
		evictIfNeeded ();
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public V putIfAbsent (K key, V value)
	{
		V previous = null;
		CacheEntry entry = createEntry (key, value);
		// Atomic per key: only one thread's entry is stored, and the others get the existing value
		// back without counting a put or triggering eviction.
		CacheEntry previousEntry = this.entries.putIfAbsent (entry.getKey (), entry);
		if (previousEntry != null)
		{
			previous = (V)previousEntry.getValue ();
		}
		else
		{
			// the new entry was stored, so count the put
			// and possibly evict elements
			++putCount;
			evictIfNeeded ();
		}
		return previous;
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void remove (K key)
	{
		this.entries.remove (createKey (key));
		// Counted even when no entry existed for the key.
		++removeCount;
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public V get (K key)
	{
		V value = null;	
		CacheKey cacheKey = createKey (key);
		CacheEntry entry = this.entries.get (cacheKey);
		++lookups;
		if (entry != null)
		{
			// A hit refreshes both timestamps, which postpones this entry's expiry.
			entry.lastAccessMillis = System.currentTimeMillis ();
			entry.lastAccessTime = currentTime ();
			++hits;
			value = (V)entry.getValue ();
		}
		return value;
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void evictIfNeeded ()
	{
		boolean skippedUnevicted = false;
		// The unlocked size check keeps the common path lock-free; it is repeated under the lock
		// because another pass may have trimmed the map meanwhile.
		if (maxSize > 0 && this.entries.size() > maxSize) 
		{
			if (lock.tryLock()) 
			{
				try 
				{
					if (maxSize > 0 && this.entries.size () > maxSize) 
					{
						Set<CacheEntry> cacheEntries = sortedEntries ();						
						// Number of entries to keep; maxSize 100 with targetPercent 20 gives (80 *
						// 100) / 100 = 80, so eviction stops once 80 remain, and targetPercent 0
						// trims only down to maxSize.
						int target = ((100 - targetPercent) * maxSize) / 100;
						int size = this.entries.size ();
						for (Iterator<CacheEntry> i = cacheEntries.iterator(); i.hasNext ();) 
						{
							CacheEntry e = i.next ();
							boolean evict = true;
							if (evictionPolicy != null)
							{
								evict = evictionPolicy.matches ((K)e.getKey ().getKey(), (V)e.getValue ());
							}
							if (evict)
							{
								// Dropping the entry from the snapshot too means a second pass
								// sees only entries the first pass left in place.
								i.remove ();
								// Only counted if still present, so an entry removed concurrently
								// does not lower size.
								if (this.entries.remove (e.getKey ()) != null)
								{
									++evictions;
									--size;
									if (size <= target)
									{
										break;
									}
								}
							}
							else
							{
								skippedUnevicted = true;
							}
						}
						// now if the loop above indicated that 
						// we still need to purge then do so,
						// ignoring the eviction policy
						if (size > target && skippedUnevicted)
						{
							for (Iterator<CacheEntry> i = cacheEntries.iterator(); i.hasNext (); ) 
							{
								CacheEntry e = i.next ();
								if (this.entries.remove (e.getKey ()) != null)
								{
									++evictions;
									--size;
									if (size <= target)
									{
										break;
									}
								}
							}
						}
					}
				} 
				finally 
				{
					lock.unlock();
				}
			}
		}
		if (LOG.isTraceEnabled())
		{
			LOG.debug(toString ());
		}
	}
	@SuppressWarnings("rawtypes")
	private Set<CacheEntry> sortedEntries ()
	{
		// Snapshot ordered by CacheEntry's natural ordering; the live map may change while it is
		// walked.
		return new TreeSet<CacheEntry>(this.entries.values());
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void expireEntries ()
	{
		onExpire ();
		// onExpire runs on every sweep, even when expiry is off or the map is empty.
		if (expiryMillis != 0L && this.entries.size() > 0)
		{
			if (lock.tryLock()) 
			{
				try
				{
					Set<CacheEntry> sorted = sortedEntries ();
					// remove any entries that haven't been accessed recently
					long current = System.currentTimeMillis ();
					for (Iterator<CacheEntry> i = sorted.iterator (); i.hasNext (); )
					{
						CacheEntry e = i.next ();
						// With expiryMillis 300000, an entry last read 301000 ms ago is removed,
						// while one read exactly 300000 ms ago is kept.
						if ((current - e.lastAccessMillis) > expiryMillis)
						{
							CacheKey key = e.getKey ();
							boolean evict = true;
							if (evictionPolicy != null)
							{
								evict = evictionPolicy.matches ((K)key.getKey (), (V)e.getValue ());
							}
							if (evict)
							{
								if (this.entries.remove (key) != null)
								{
									++evictions;
								}
							}
						}
						else
						{
							// this is a sorted set so we know
							// other elements will be more recent
							// so we can give up now
							break;
						}
					}
				}
				finally
				{
					lock.unlock();
				}
			}
		}
		if (LOG.isTraceEnabled())
		{
			LOG.debug(toString ());
		}
	}
	/**
	 * Subclass hook called at the start of each expireEntries; empty here.
	 */
	protected void onExpire ()
	{
		
	}
	/**
	 * @return the number of entries in the cache.
	 */
	public int size ()
	{
		return this.entries.size ();
	}
	/**
	 * Synchronized on the class; only the first call's executor and callback build the sweeper,
	 * and later calls just append to the list.
	 */
	private static synchronized void registerInstance (BaseCache<?,?> cache, TimedExecutor executor,
		SweeperCallback callback)
	{
		if (instances == null)
		{
			instances = new ArrayList<WeakReference<? extends BaseCache>>();
			sweeper = new ReferenceSweeper (executor, callback);
			sweeper.schedule();
		}
		instances.add (new WeakReference<BaseCache<?,?>>(cache));
	}
	/**
	 * Cleared references are pruned as they are met; live caches expire while the class monitor is
	 * held, so a concurrent registration waits for the whole sweep.
	 */
	static synchronized void expireAll ()
	{
		if (instances != null)
		{
			for (Iterator<WeakReference<? extends BaseCache>> i = instances.iterator(); i.hasNext (); )
			{
				BaseCache<?, ?> cache = i.next ().get ();
				if (cache == null)
				{
					i.remove ();
					continue;
				}
				else
				{
					cache.expireEntries ();
				}
			}
		}
	}
	/**
	 * Counts caches still reachable and prunes cleared references as a side effect.
	 */
	public static synchronized int countLive ()
	{
		int count = 0;
		if (instances != null)
		{
			for (Iterator<WeakReference<? extends BaseCache>> i = instances.iterator(); i.hasNext (); )
			{
				BaseCache<?, ?> cache = i.next ().get ();
				if (cache == null)
				{
					i.remove ();
					continue;
				}
				else
				{
					count++;
				}
			}
		}
		return count;
	}
	public static long getDefaultTimeout()
	{
		return defaultTimeout;
	}
	/**
	 * The sweeper is restarted only when the value actually changes; before any registration the
	 * value is just stored.
	 */
	public static void setDefaultTimeout (long newTimeout)
	{
		if (defaultTimeout != newTimeout)
		{
			defaultTimeout = newTimeout;
			if (sweeper != null)
			{
				sweeper.restart();
			}
		}
	}
	@Override
	public String toString ()
	{
		StringBuilder buf = new StringBuilder(super.toString());
		if (name != null)
		{
			buf.append(strings[3]).append(name);
		}
		buf.append(strings[4]).append(Integer.toString(entries.size()));
		buf.append(strings[6]).append(Integer.toString(this.putCount));
		buf.append(strings[1]).append(Integer.toString(removeCount));
		buf.append(strings[2]).append(Integer.toString(lookups));
		buf.append(strings[0]).append(Integer.toString(hits));
		buf.append(strings[7]).append(Integer.toString(evictions));
		// Integer percentage rounded down, so 7 hits in 9 lookups give 700 / 9 = 77; zero lookups
		// report 0 instead of dividing by zero.
		int pcnt = lookups != 0 ? 100 * hits / lookups : 0;
		buf.append(strings[5]).append(Integer.toString(pcnt)).append("");
		return buf.toString();
	}
	/**
	 * A one-character input gets an extra XOR before decode; longer inputs pass through unchanged.
	 */
	private static char[] toChars (String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length == 1)
		{
			cs[0] ^= 0x11;
		}
		return cs;
	}
	/**
	 * Each char is XORed with a key picked by its position modulo 5, and the resulting string is
	 * interned.
	 */
	private static String decode (char[] cs)
	{
		for (int i = 0; i < cs.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 83;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 17;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String (cs).intern();
	}
	
}
