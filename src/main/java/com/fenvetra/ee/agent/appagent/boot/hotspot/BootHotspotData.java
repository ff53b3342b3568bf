package com.fenvetra.ee.agent.appagent.boot.hotspot;

/** A thread's hotspot call stack state, reachable from instrumented code on any class loader. */
public class BootHotspotData {
    /** Per thread, indexed by thread id (fast path); threads beyond its length use hotspotThreadLocal. */
    public static volatile BootHotspotData[] hotspots = new BootHotspotData[0];
    public static final ThreadLocal<BootHotspotData> hotspotThreadLocal = new ThreadLocal<>();
    public static volatile int maxDepth = 100;

    public long btId = -1L;
    public boolean corrupted;
    public boolean hotspotStackLocked;
    public int stackPtr;
}
