/*
 * Tests EventService with fakes for its collaborators. The TimeSource returns times unchanged and
 * exposes the shared TimeAdjustment. The FlushPolicy reports expiry from the expire field and
 * always reports a full backlog. The Sender records each batch only when deliver is true and
 * returns deliver. Tests add events, flush, and inspect the sent list and the pending batches.
 */
package com.fenvetra.ee.agent.commonservices;

import static org.junit.Assert.*;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.events.BTEventData;
import com.fenvetra.ee.events.MachineEventData;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class EventServiceTest {
    /**
     * The anonymous fakes read these fields, so a test changes sender and policy behaviour by
     * flipping deliver or expire partway through.
     */
    private final List<EventBatch> sent = new ArrayList<EventBatch>();
    private boolean deliver = true;
    private boolean expire;
    private final TimeAdjustment adjustment = new TimeAdjustment();

    private EventService newService() {
        TimeSource time = new TimeSource() {
            public long toAdjustedTime(long t) { return t; }
            public boolean isSynchronized() { return true; }
            public TimeAdjustment getAdjustment() { return adjustment; }
        };
        FlushPolicy policy = new FlushPolicy() {
            public boolean isExpired(EventBatch batch) { return expire; }
            public boolean isBacklogFull() { return true; }
        };
        EventService service = new EventService("events", time, policy, new EventService.Sender() {
            public boolean send(EventBatch batch) {
                if (deliver) sent.add(batch);
                return deliver;
            }
        });
        service.start(60000);
        return service;
    }

    @Test
    public void reportedEventsAreBatchedWithAdjustedTimesAndSent() {
        EventService service = newService();
        // A forward offset of 1000 ms is expected to shift every event time. The BT event goes
        // from 5000 to 6000 and the machine event from 6000 to 7000. The agent event is stamped
        // near the current time plus 1000, and so is the batch date.
        adjustment.applyOffset = true;
        adjustment.forward = true;
        adjustment.offsetMillis = 1000;
        service.getReporter().reportEvent(EventType.AGENT_EVENT, NotificationSeverity.WARN, "agent", null);
        service.addBtEvent(7, new BTEventData(5000, NotificationSeverity.WARN, EventType.AGENT_EVENT, null, "bt"));
        service.addMachineEvent(new MachineEventData(6000, NotificationSeverity.WARN, EventType.AGENT_EVENT, null, "m", 3));
        long before = System.currentTimeMillis();
        service.flush();
        service.shutdown();

        EventBatch batch = sent.get(0);
        AgentEventData agent = batch.getAgentEvents().get(0);
        assertEquals("agent", agent.getSummary());
        // The 100 ms slack covers the agent event being stamped before `before` is read.
        assertTrue(agent.getTimestamp() >= before + 1000 - 100);
        assertEquals(6000, batch.getBtEvents().get(0).getTimestamp());
        assertEquals(7000, batch.getMachineEvents().get(0).getTimestamp());
        assertTrue(batch.getDate().getTime() >= before + 1000);
        assertFalse(service.isStale(60000));
    }

    @Test
    public void unsentBatchesStayPendingUpToFiveAndExpiredOnesAreDropped() {
        EventService service = newService();
        // With delivery failing, each of the seven flushes leaves a one-event batch pending. Only
        // five are kept: e0 and e1 are gone and e2 is at the head.
        deliver = false;
        for (int i = 0; i < 7; i++) {
            service.addAgentEvent(new AgentEventData(i, NotificationSeverity.WARN, EventType.AGENT_EVENT, null, "e" + i));
            service.flush();
        }
        assertEquals(5, EventService.getPendingBatches(service).size());
        assertEquals("e2", EventService.getPendingBatches(service).peek().getAgentEvents().get(0).getSummary());

        // Once delivery works, one flush empties the pending queue and sends five batches, the
        // first holding e3.
        deliver = true;
        service.flush();
        assertEquals(5, sent.size());
        assertEquals("e3", sent.get(0).getAgentEvents().get(0).getSummary());
        assertEquals(0, EventService.getPendingBatches(service).size());

        // With expire set, the new batch is dropped unsent, so sent stays at 5 and nothing is
        // pending.
        expire = true;
        service.addAgentEvent(new AgentEventData(1, NotificationSeverity.WARN, EventType.AGENT_EVENT, null, "late"));
        service.flush();
        assertEquals(5, sent.size());
        assertEquals(0, EventService.getPendingBatches(service).size());
        service.shutdown();
    }

    @Test
    public void canSendLimitsTheRateOfAnEventType() {
        EventService service = newService();
        EventReporter reporter = service.getReporter();
        // One report of a type blocks canSend for that type within a 60000 window, while a window
        // of -1 still allows it. canSendFor applies the same rule to a string key.
        assertTrue(reporter.canSend(EventType.AGENT_EVENT, 60000));
        reporter.report(EventType.AGENT_EVENT, "boom");
        assertFalse(reporter.canSend(EventType.AGENT_EVENT, 60000));
        assertTrue(reporter.canSend(EventType.AGENT_EVENT, -1));
        assertTrue(reporter.canSendFor("other"));
        reporter.reportWarning("other", "w", null);
        assertFalse(reporter.canSendFor("other"));
        service.shutdown();
    }
}
