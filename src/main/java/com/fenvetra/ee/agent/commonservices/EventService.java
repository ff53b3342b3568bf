/*
 * Buffers agent, BT and machine events in concurrent queues, but only while enabled, and exposes
 * its queues, policy, logger and sender call through package-level static methods that take the
 * service as an argument. start sets enabled and schedules a repeating EventFlushTask on the
 * shared scheduler. shutdown clears enabled, cancels that task and runs one last flush on the
 * calling thread. The send method moves lastSent forward only when the sender accepts a batch, and
 * isStale measures from that time.
 */
package com.fenvetra.ee.agent.commonservices;

import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.events.BTEventData;
import com.fenvetra.ee.events.MachineEventData;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.DateMath;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedFuture;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Collects agent, BT and machine events in queues; an {@link EventFlushTask} batches them periodically and hands
 * each batch to the {@link Sender}. Create it, then {@link #start(long)}.
 */
public class EventService implements EventSink {
    /** Where the batches go (the controller connection). */
    public interface Sender {
        /** @return true if the batch was delivered and may be dropped */
        boolean send(EventBatch batch);
    }

    private static final Logger LOG = Logger.getLogger(EventService.class);
    private final String name;
    private final TimeSource timeSource;
    private final Sender sender;
    /**
     * volatile so that a policy swapped in by setFlushPolicy is read by the next flush on another
     * thread without locking.
     */
    private volatile FlushPolicy flushPolicy;
    private final ConcurrentLinkedQueue<AgentEventData> agentEventQueue = new ConcurrentLinkedQueue<AgentEventData>();
    private final ConcurrentLinkedQueue<BTEventData> btEventQueue = new ConcurrentLinkedQueue<BTEventData>();
    /**
     * addEndedBtEvent puts each ended BT event into both this queue and btEventQueue, so such an
     * event is held in two queues at once.
     */
    private final ConcurrentLinkedQueue<BTEventData> endedBtEventQueue = new ConcurrentLinkedQueue<BTEventData>();
    private final ConcurrentLinkedQueue<MachineEventData> machineEventQueue = new ConcurrentLinkedQueue<MachineEventData>();
    private final Queue<EventBatch> pendingBatches = new ConcurrentLinkedQueue<EventBatch>();
    private final EventReporter reporter = new EventReporter(this);
    private volatile boolean enabled;
    /**
     * Set at construction, so isStale measures from creation until the first batch the sender
     * accepts.
     */
    private volatile long lastSent = DateMath.currentMillis();
    /**
     * Read and written only inside the synchronized start and shutdown; it is null before start
     * and after shutdown.
     */
    private TimedFuture flushTask;

    public EventService(String name, TimeSource timeSource, FlushPolicy flushPolicy, Sender sender) {
        this.name = name;
        this.timeSource = timeSource;
        this.flushPolicy = flushPolicy;
        this.sender = sender;
    }

    /** Accepts events from now on and flushes them every periodMillis. */
    public synchronized void start(long periodMillis) {
        enabled = true;
        // The period serves as both the initial delay and the interval, so the first scheduled
        // flush runs one period after start.
        flushTask = ScheduledExecutorProvider.getInstance().schedule(new EventFlushTask(this), periodMillis, periodMillis, AgentTimeUnit.MILLISECONDS);
    }

    public void setFlushPolicy(FlushPolicy aFlushPolicy) {
        flushPolicy = aFlushPolicy;
    }

    public void flush() {
        new EventFlushTask(this).run();
    }

    public synchronized void shutdown() {
        enabled = false;
        if (flushTask != null) {
            flushTask.cancel(false);
            flushTask = null;
        }
        // enabled is already false here, so new events are dropped while this last flush runs on
        // the calling thread, which still holds the instance lock.
        flush();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isStale(long periodMilliseconds) {
        // Example: lastSent 10 000 ms, now 16 000 ms and period 5 000 give 6 000 > 5 000, so the
        // service is stale; a gap of exactly 5 000 is not.
        return DateMath.currentMillis() - lastSent > periodMilliseconds;
    }

    public EventReporter getReporter() {
        return reporter;
    }

    public void addAgentEvent(AgentEventData aAgentEvent) {
        if (enabled) agentEventQueue.offer(aAgentEvent);
    }

    public void addEndedAgentEvent(AgentEventData aAgentEvent) {
        // Ended agent events share the ordinary agent queue; there is no separate queue for them.
        addAgentEvent(aAgentEvent);
    }

    public void addBtEvent(long btHandle, BTEventData aBtEvent) {
        // btHandle is not used; only the event is queued.
        if (enabled) btEventQueue.offer(aBtEvent);
    }

    public void addEndedBtEvent(long btHandle, BTEventData aBtEvent) {
        if (!enabled) return;
        btEventQueue.offer(aBtEvent);
        endedBtEventQueue.offer(aBtEvent);
    }

    public void addMachineEvent(MachineEventData aMachineEvent) {
        if (enabled) machineEventQueue.offer(aMachineEvent);
    }

    /**
     * Drops only batches already built; events still waiting in the queues stay.
     */
    public void clearPending() {
        pendingBatches.clear();
    }

    /**
     * Empties every event queue and the pending batches, but leaves enabled and the scheduled
     * flush task as they are.
     */
    public void reset() {
        agentEventQueue.clear();
        btEventQueue.clear();
        endedBtEventQueue.clear();
        machineEventQueue.clear();
        clearPending();
    }

    /**
     * When the sender refuses a batch it returns false and leaves lastSent unchanged, so a service
     * whose batches are all refused becomes stale.
     */
    static boolean send(EventService s, EventBatch batch) {
        if (!s.sender.send(batch)) return false;
        s.lastSent = DateMath.currentMillis();
        return true;
    }

    static TimeSource getTimeSource(EventService s) { return s.timeSource; }
    static Logger getLogger(EventService s) { return LOG; }
    static String getName(EventService s) { return s.name; }
    static ConcurrentLinkedQueue<AgentEventData> getAgentEventQueue(EventService s) { return s.agentEventQueue; }
    static ConcurrentLinkedQueue<BTEventData> getBtEventQueue(EventService s) { return s.btEventQueue; }
    static Collection<BTEventData> getEndedBtEventQueue(EventService s) { return s.endedBtEventQueue; }
    static ConcurrentLinkedQueue<MachineEventData> getMachineEventQueue(EventService s) { return s.machineEventQueue; }
    static Queue<EventBatch> getPendingBatches(EventService s) { return s.pendingBatches; }
    static FlushPolicy getFlushPolicy(EventService s) { return s.flushPolicy; }
}
