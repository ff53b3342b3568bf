package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import java.util.concurrent.atomic.AtomicLongArray;

/** When debugging is on, counts the interceptor calls in progress per method id (ids below 5000). */
final class InterceptorStats {
    static volatile boolean debugEnabled;
    private static final AtomicLongArray active = new AtomicLongArray(5000);

    private InterceptorStats() {
    }

    private static void add(int id, int delta) {
        if (id >= 0 && id < 5000) active.addAndGet(id, delta);
    }

    static void beginMethod(int id) {
        add(id, 1);
    }

    static void endMethod(int id) {
        add(id, -1);
    }

    static void beginSafeMethod(int id) {
        add(id, 1);
    }

    static void endSafeMethod(int id) {
        add(id, -1);
    }
}
