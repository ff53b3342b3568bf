package com.fenvetra.ee.util.javaspecific.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Counts executed tasks per task class while enabled; CounterDumpTask prints and resets the counts. */
final class TaskCounter {
    static volatile boolean enabled;
    private static final Map<String, AtomicInteger> counts = new ConcurrentHashMap<String, AtomicInteger>();

    private TaskCounter() {
    }

    static void countTask(Runnable task) {
        counts.computeIfAbsent(task.getClass().getName(), k -> new AtomicInteger()).incrementAndGet();
    }

    static Map<String, AtomicInteger> getCounts() {
        return counts;
    }
}
