/*
 * Start and end callbacks for a hotspot id, given the caller id and the thread's BootHotspotData.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

import com.fenvetra.ee.agent.appagent.boot.hotspot.BootHotspotData;

public interface IHotspotInterceptor {
    int methodStart(int hsId, int callerId, BootHotspotData data);

    void methodEnd(int hsId, int callerId, BootHotspotData data);
}
