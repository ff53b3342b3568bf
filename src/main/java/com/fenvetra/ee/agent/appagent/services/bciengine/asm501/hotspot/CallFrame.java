/*
 * Per-call holder that HotspotInlineTransformerTemplate pushes for each intercepted method,
 * keeping copies of the thread's hotspot state so the exit template reads what entry stored.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot;

import com.fenvetra.ee.agent.appagent.boot.hotspot.BootHotspotData;
import com.fenvetra.ee.agent.appagent.boot.hotspot.INonBootThreadCPUGetter;

class CallFrame {
    BootHotspotData data;
    int[] runData;
    short[] stack;
    int stackPtr;
    int startTime;
    INonBootThreadCPUGetter cpuGetter;
    long txnStartTime;
    boolean collectCPU;
    final HotspotInlineTransformerTemplate owner;

    CallFrame(HotspotInlineTransformerTemplate owner) {
        this.owner = owner;
    }
}
