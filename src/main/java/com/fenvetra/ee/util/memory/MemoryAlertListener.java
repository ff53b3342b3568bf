package com.fenvetra.ee.util.memory;

/** Told when a measured size reaches the alert threshold. */
public interface MemoryAlertListener {
    void onThresholdReached(String name, long bytes, long threshold);
}
