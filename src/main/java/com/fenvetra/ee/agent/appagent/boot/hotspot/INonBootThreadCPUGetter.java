package com.fenvetra.ee.agent.appagent.boot.hotspot;

/** Reads the current thread's CPU time for hotspot timing; set by the agent outside the boot path. */
public interface INonBootThreadCPUGetter {
    long getCPUTimeForCurrentThread();
}
