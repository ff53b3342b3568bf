/*
 * Exercises the bounded collections under each BoundsPolicy. WARN keeps adding past the limit,
 * SILENT_FAIL refuses, EXCEPTION throws, and CALL_ACTION hands the collection to a
 * BoundsExceededHandler. Further tests cover a limit read from a config string, QueueFactory
 * queues, changing the policy of a live list, and how BoundedConcurrentHashMap keeps its count
 * across write methods.
 */
package com.fenvetra.ee.agent.util;

import static org.junit.Assert.*;

import com.fenvetra.ee.util.collections.bounded.Boundable;
import com.fenvetra.ee.util.collections.bounded.BoundsExceededHandler;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import org.junit.Test;

public class BoundedCollectionsTest {
	@Test
	public void warnPolicyStillAdds() {
		// Limit 2 under WARN: all four adds land, so the size is 4.
		BoundedHashSet<Integer> set = new BoundedHashSet<Integer>(2, BoundsPolicy.WARN_IF_BOUND_EXCEEDED);
		for (int i = 0; i < 4; i++) set.add(i);
		assertEquals(4, set.size());
	}

	@Test
	public void silentPolicyRefusesButKeepsExisting() {
		BoundedTreeSet<Integer> set = new BoundedTreeSet<Integer>(2, BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED, null, null);
		assertTrue(set.add(1));
		assertTrue(set.add(2));
		// At the limit the new value 3 is refused. add(2) also returns false because 2 is already
		// present, and the size stays 2.
		assertFalse(set.add(3));
		assertFalse(set.add(2));
		assertEquals(2, set.size());
	}

	@Test(expected = RuntimeException.class)
	public void exceptionPolicyThrows() {
		// Limit 1 in an identity map: two new Object() keys are distinct, so the second put goes
		// past the limit and throws.
		BoundedIdentityHashMap<Object, Object> map = new BoundedIdentityHashMap<Object, Object>(1, BoundsPolicy.EXCEPTION_IF_BOUND_EXCEEDED);
		map.put(new Object(), "a");
		map.put(new Object(), "b");
	}

	@Test
	public void actionPolicyCallsHandler() {
		final Set<Boundable> seen = new HashSet<Boundable>();
		BoundedHashSet<Integer> set = new BoundedHashSet<Integer>(1, BoundsPolicy.WARN_IF_BOUND_EXCEEDED);
		// The builder attaches a limit of 1 and CALL_ACTION to the set. After one add, canAdd is
		// expected to return true and the handler to have received the set as the Boundable.
		BoundsState state = new BoundedSetBuilder().collection(set).limit(1).policy(BoundsPolicy.CALL_ACTION_IF_BOUND_EXCEEDED)
				.handler(new BoundsExceededHandler() {
					public void onBoundsExceeded(Boundable c) { seen.add(c); }
					public void reset() { }
				}).build();
		set.add(1);
		assertTrue(state.canAdd(1));
		assertTrue(seen.contains(set));
	}

	@Test
	public void configuredLimitApplies() {
		BoundedHashSet<Integer> set = new BoundedHashSet<Integer>(1, BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED);
		((BoundsState) set.getBounds()).applyConfig(" 3 ");
		for (int i = 0; i < 5; i++) set.add(i);
		assertEquals(3, set.size());
	}

	@Test
	public void queueFactoryQueueIsBounded() {
		// The returned queue implements Boundable and carries the requested limit of 2.
		Queue<Integer> q = QueueFactory.newQueue(2, "q", "Queue", null);
		q.add(1);
		q.add(2);
		assertEquals(2, q.size());
		assertTrue(q instanceof Boundable);
		assertEquals(2, ((Boundable) q).getBounds().getLimit());
	}

	@Test
	public void listAndMapKeepTheirLimits() {
		// Under the list's default policy a third add past the limit of 2 still succeeds. After
		// switching to SILENT_FAIL the next add returns false. After switching to EXCEPTION an
		// indexed add throws, so the list keeps 3 elements.
		BoundedArrayList<Integer> list = new BoundedArrayList<Integer>(2);
		list.add(1);
		list.add(2);
		assertTrue(list.add(3));
		list.setPolicy(BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED);
		assertFalse(list.add(4));
		list.setPolicy(BoundsPolicy.EXCEPTION_IF_BOUND_EXCEEDED);
		try {
			list.add(0, 4);
			fail();
		} catch (RuntimeException expected) {
		}
		// Limit 1 with SILENT_FAIL: "b" is refused, but replacing the value of the existing key
		// "a" is allowed, so "a" maps to 3.
		BoundedConcurrentHashMap<String, Integer> map = new BoundedConcurrentHashMap<String, Integer>(1, BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED);
		map.put("a", 1);
		map.put("b", 2);
		map.put("a", 3);
		assertEquals(3, list.size());
		assertEquals(1, map.size());
		assertEquals(Integer.valueOf(3), map.get("a"));
	}

	@Test
	public void mapCountFollowsEveryKindOfWrite() {
		// The count must follow putAll, merge and computeIfAbsent upward. A compute that returns
		// null removes "c", which brings the count back to 2.
		BoundedConcurrentHashMap<String, Integer> map = new BoundedConcurrentHashMap<String, Integer>(10, BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED);
		assertEquals(0, map.getCount());
		map.putAll(java.util.Collections.singletonMap("a", 1));
		assertEquals(1, map.getCount());
		map.merge("b", 2, Integer::sum);
		assertEquals(2, map.getCount());
		map.computeIfAbsent("c", k -> 3);
		assertEquals(3, map.getCount());
		map.compute("c", (k, v) -> null);
		assertEquals(2, map.getCount());
	}
}
