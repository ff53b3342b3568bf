/*
 * Keeps a per-class call tally for the memory tracker: a shared atomic total plus a lazily created
 * map of counts per call type. Counters order themselves so the largest total sorts first. The
 * static accessors give package code read access to the name and to the detail map, which stays
 * null until the first recordDetail call.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class CallCounter implements Comparable<CallCounter> {

    /**
     * This is the total that compareTo reads, and callers increment it directly because it is
     * public.
     */
    public AtomicInteger count;
    private Map<String, Integer> detailCounts;
    private String name;
    final MemoryTracker tracker;

    public CallCounter(final MemoryTracker tracker, String className) {
        this.tracker = tracker;
        count = new AtomicInteger(0);
        detailCounts = null;
        name = className;
    }

    /**
     * Subtracting this count from the other sorts in descending order. Comparing a counter of 3
     * with one of 7 gives 7 - 3 = 4, which is positive, so the 7-counter comes first.
     */
    public int compareTo(CallCounter t) {
        return t.count.get() - count.get(); // note reverse order
    }

    public void recordDetail(String callType ) {
        // The map is created on first use, so getDetailCounts returns null for a counter that
        // never recorded a detail.
        if (detailCounts == null) detailCounts = new ConcurrentHashMap<String, Integer>();
        Integer detailCount = detailCounts.get(callType);
        boolean flag = AgentRuntimeFlags.breakFlag;
        if (detailCount == null) {
            detailCounts.put(callType, 1);
            if (flag == false) return;
        }

        detailCounts.put(callType,detailCount + 1);
    }

    static String getName(final CallCounter callCounter) {
        return callCounter.name;
    }

    static Map<String, Integer> getDetailCounts(final CallCounter callCounter) {
        return callCounter.detailCounts;
    }
}
