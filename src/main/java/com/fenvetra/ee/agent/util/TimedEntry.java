/*
 * Pairs an owning TaskRunner with a creation time in epoch milliseconds and a count that starts at
 * 0.
 */
package com.fenvetra.ee.agent.util;

class TimedEntry {
    long timestamp;
    int count;

    final TaskRunner owner;

    TimedEntry(TaskRunner owner) {
        this.owner = owner;
        timestamp = System.currentTimeMillis();
    }
}
