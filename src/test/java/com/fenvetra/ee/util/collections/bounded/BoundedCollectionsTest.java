/*
 * Checks how the bounded collections act, per BoundsPolicy, when an add would pass their limit.
 * The one-argument constructor's policy still adds. SILENT_FAIL refuses and returns false.
 * EXCEPTION throws a RuntimeException caused by BoundedCollectionException. CALL_ACTION calls a
 * BoundsExceededHandler, which must be supplied. It also checks the shrink request after repeated
 * overflows, the limit reported after setting the load factor, and that BoundedDelayQueue reports
 * each overflowing insertion once.
 */
package com.fenvetra.ee.util.collections.bounded;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BoundedCollectionsTest {

    @Test
    public void warnPolicyKeepsAddingPastTheLimit() {
        BoundedArrayList<String> list = new BoundedArrayList<String>(2);
        // The limit is 2, yet all three adds succeed and the size reaches 3.
        assertTrue(list.add("a") && list.add("b") && list.add("c"));
        assertEquals(3, list.size());
    }

    @Test
    public void silentPolicyRefusesWithoutError() {
        BoundedConcurrentQueue<Integer> q = new BoundedConcurrentQueue<Integer>(2, BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED);
        assertTrue(q.offer(1));
        assertTrue(q.offer(2));
        assertFalse(q.offer(3));
        // A two-element addAll into a full queue is refused and the size stays 2. After the limit
        // is raised to 4, both elements fit.
        assertFalse(q.addAll(Arrays.asList(4, 5)));
        assertEquals(2, q.size());
        q.setLimit(4);
        assertTrue(q.addAll(Arrays.asList(4, 5)));
        assertEquals(4, q.size());
    }

    @Test
    public void exceptionPolicyThrowsBoundedCollectionException() {
        BoundedArrayList<String> list = new BoundedArrayList<String>(1, BoundsPolicy.EXCEPTION_IF_BOUND_EXCEEDED);
        list.add("a");
        try {
            list.add("b");
            fail();
        } catch (RuntimeException e) {
            // The bound error arrives wrapped as the cause of a RuntimeException, and the rejected
            // element is not added.
            assertTrue(e.getCause() instanceof BoundedCollectionException);
        }
        assertEquals(1, list.size());
    }

    @Test
    public void actionPolicyCallsHandlerAndNeedsOne() {
        final Boundable[] seen = new Boundable[1];
        BoundsExceededHandler h = new BoundsExceededHandler() {
            public void onBoundsExceeded(Boundable c) { seen[0] = c; }
            public void reset() { }
        };
        BoundedArrayList<String> list = new BoundedArrayList<String>(1, BoundsPolicy.CALL_ACTION_IF_BOUND_EXCEEDED, h);
        list.add("a");
        list.add("b");
        assertSame(list, seen[0]);
        try {
            // CALL_ACTION without a handler is rejected when the list is built.
            new BoundedArrayList<String>(1, BoundsPolicy.CALL_ACTION_IF_BOUND_EXCEEDED, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void everyFifthOverflowAsksTheCollectionToShrink() {
        final int[] shrinkTo = { -1 };
        BoundedArrayList<String> list = new BoundedArrayList<String>(10, BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED) {
            public void onLimitReduced(int limit) { shrinkTo[0] = limit; }
        };
        // With limit 10, fourteen adds keep ten elements and produce four refused adds, which is
        // not yet enough for a shrink request.
        for (int i = 0; i < 14; i++) {
            list.add("x" + i);
        }
        assertEquals(-1, shrinkTo[0]);
        // This is the fifth refused add, and it triggers onLimitReduced.
        list.add("y");
        assertEquals(7, shrinkTo[0]); // 80 % of 10, minus the one needed
        // With load factor 1.0, getLimit reports 20 for a list built with limit 10.
        list.getBounds().setLoadFactor(1.0f);
        assertEquals(20, list.getBounds().getLimit());
    }

    /**
     * A Delayed element with zero delay that compares equal to every other, so ordering plays no
     * part in the test.
     */
    static final class Item implements Delayed {
        public long getDelay(TimeUnit unit) { return 0; }
        public int compareTo(Delayed o) { return 0; }
    }

    @Test
    public void delayQueueCountsEachAdditionOnce() {
        final int[] calls = { 0 };
        BoundedDelayQueue<Item> q = new BoundedDelayQueue<Item>(1, BoundsPolicy.CALL_ACTION_IF_BOUND_EXCEEDED,
                new BoundsExceededHandler() {
                    public void onBoundsExceeded(Boundable c) { calls[0]++; }
                    public void reset() { }
                });
        // The limit is 1, so the second add and the put each pass the bound. The handler counts 2,
        // one per element, and all three elements stay queued.
        q.add(new Item());
        q.add(new Item());
        q.put(new Item());
        assertEquals(2, calls[0]);
        assertEquals(3, q.size());
    }
}
