/*
 * Extends BaseCache so that createKey wraps each key in a WeakCacheKey built with this cache.
 * expungeStaleEntries polls the shared queue and removes the entry for each reference it gets,
 * counting removals in clearedCount. The drain runs before eviction, before expiry, on expire and
 * from run. Non-expiring caches also schedule run on the timed executor.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedExecutor;

import java.lang.ref.ReferenceQueue;

/**
 * A cache whose keys are held by references; entries whose keys have been cleared are removed.
 */
public class ReferenceCache<K, V> extends BaseCache<K, V> implements ManagedResource {
    /**
     * Each reference polled from this queue is cast to KeyReference, and its key field selects the
     * entry to remove from entries.
     */
    ReferenceQueue<? super K> queue = new ReferenceQueue<K>();
    /**
     * Counts the entries removed through the queue; toString appends it.
     */
    private volatile int clearedCount;

    public ReferenceCache(int maxSize, int purgeTargetPercentage) {
        // Passes down a null name, a duration of 0 and no matcher.
        this(maxSize, purgeTargetPercentage, null, 0l);
    }

    public ReferenceCache(int maxSize, int purgeTargetPercentage, String name) {
        this(maxSize, purgeTargetPercentage, name, 0l);
    }

    public ReferenceCache(int maxSize, int purgeTargetPercentage, String name, long duration) {
        this(maxSize,purgeTargetPercentage,name, duration,null);

    }

    public ReferenceCache(int maxSize, int purgeTargetPercentage, String name, long duration,KeyValueMatcher<K,V> keyValueMatcher) {
        super(maxSize, purgeTargetPercentage, name, duration,keyValueMatcher);
        // Only non-expiring caches register run, with an initial delay and a period of
        // defaultTimeout seconds each. If no executor is available, nothing is scheduled and stale
        // keys are dropped only during eviction or expiry.
        if (!expiring) {
            TimedExecutor scheduledExecutor = ScheduledExecutorProvider.getTimedExecutor();
            if(scheduledExecutor != null){
                scheduledExecutor.scheduleWithDelay(this, defaultTimeout, defaultTimeout, AgentTimeUnit.SECONDS);
            }
        }
    }

    @Override
    protected CacheKey createKey(K key) {
        return (new WeakCacheKey(this, key));
    }

    @Override
    protected void evictIfNeeded() {

        // Stale entries are removed first, so the superclass eviction works on an entries map
        // without them.
        expungeStaleEntries();
        super.evictIfNeeded();
    }

    @Override
    void expireEntries() {
        expungeStaleEntries();
        super.expireEntries();
    }

    @Override
    protected void onExpire() {
        expungeStaleEntries();
    }


    private void expungeStaleEntries() {
        final boolean cancelLoops = AgentRuntimeFlags.cancelLoops;
        KeyReference reference;
        // poll never blocks, so the loop ends as soon as the queue is empty.
        while ((reference = (KeyReference) queue.poll()) != null) {
            entries.remove(reference.key);
            clearedCount++;
            if(cancelLoops){
                return;
            }
        }
    }

    /**
     * For scheduled removal
     */
    public void run() {
        expungeStaleEntries();
    }

    @Override
    public String toString() {
        // The cleared count follows the superclass text, after prefix.
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(prefix).append(Integer.toString(clearedCount));
        return sb.toString();
    }

    private static final String prefix = decode("");

    /**
     * Reverses the XOR encoding of a stored string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
