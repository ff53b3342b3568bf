// STAND-IN for the controller (the server that commands agents), which is not part of this build.
// The event service hands each batch of agent, business-transaction and machine events here; this
// stand-in records the batches and reports every one as delivered.
package com.fenvetra.ee.agent.appagent.stubs;

import com.fenvetra.ee.agent.commonservices.EventBatch;
import com.fenvetra.ee.agent.commonservices.EventService;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubEventSender implements EventService.Sender {
    /** Every batch handed over, in order. */
    public static final List<EventBatch> BATCHES = new CopyOnWriteArrayList<>();

    public boolean send(EventBatch batch) {
        BATCHES.add(batch);
        return true;
    }
}
