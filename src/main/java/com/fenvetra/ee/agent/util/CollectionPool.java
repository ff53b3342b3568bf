/*
 * Per-thread stack of reusable Segments: acquire pops the most recently released one or builds a
 * new one with a store of 40, and release clears a segment and keeps it only while fewer than
 * POOL_SIZE are held. Extras are dropped. reset discards the current thread's pool, and
 * resetQuietly refreshes it, ignoring failures.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.collections.Segment;
import com.fenvetra.ee.util.collections.SegmentStore;

import java.util.List;

/**
 * Keeps a thread local pool of Segments.
 */
public class CollectionPool {

	/**
	 * Maximum number of segments kept per thread.
	 */
	public static final int POOL_SIZE = 20;
	
	private static ThreadLocalRegistry<List<Segment>> pool = new ListThreadLocal();
	
	public static Segment acquire() {
		List<Segment> l = pool.get();
		int s = l.size();
		if (s > 0) {
			return l.remove(s-1);
		} else {
			return new Segment(new SegmentStore(40));
		}
	}
	
	public static void release(Segment segment) {
		List<Segment> l = pool.get();
		if (l.size() < POOL_SIZE) {
			segment.clear();
			l.add(segment);
		}
	}
	
	public static void reset() {
		pool.remove();
	}
	
	public static void resetQuietly() {
		try {
			pool.refresh();
		} catch (Exception e) {
			// ignore
		}
	}
}
