/*
 * Holds one atomic int counter and three atomic long nanosecond totals that threads can update
 * without locks; both constructors start every value at zero.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class AtomicCounters
{
    AtomicInteger intCounter = new AtomicInteger();
    AtomicLong timeNanosA = new AtomicLong();
    AtomicLong timeNanosB = new AtomicLong();
    AtomicLong timeNanosC = new AtomicLong();

    private AtomicCounters() {}

    AtomicCounters(ReportTask reportTask) {
        this();
    }
}
