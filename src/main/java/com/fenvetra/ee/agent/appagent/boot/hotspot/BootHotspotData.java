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
    public static volatile INonBootThreadCPUGetter threadCPUGetter;
    /** Coarse clock (ms) read when CPU time is not collected. */
    public static volatile long currentTime;
    public static int HOTSPOT_TRIM_THRESHOLD_MS = 0;
    public long txnStartTime;
    public boolean collectCPU;
    public long mostRecentTime;
    public int callCount;
    /** Per open call: runData holds (method id, start, finish) triples; stack the triple's offset, or 32767 when lost. */
    public int[] runData;
    public short[] stack;
    public boolean[] isExitPoint;
    public short dataPtr;

    public static void gotException(Throwable t, String where) {
        com.fenvetra.ee.agent.appagent.entrypoint.bciengine.BaseMethodInterceptorDelegatorBoot.safeError(t);
    }
}
