package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.util.ArrayList;
import java.util.List;

/** Each thread's pool of free events. */
class ThreadPendingList extends ThreadLocal<List<PooledEvent>> {
    @Override
    protected List<PooledEvent> initialValue() {
        return new ArrayList<>();
    }
}
