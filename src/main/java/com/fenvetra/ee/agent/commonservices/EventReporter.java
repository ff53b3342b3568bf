/*
 * Builds agent events, hands them to an EventSink, and records per key the time each was last
 * reported so callers can throttle repeats. Checking (canSend, canSendFor) and recording (the
 * report methods) are separate calls, so callers check first and report after. Keys are the event
 * type's string form, except reportWarning, which takes a caller-chosen key. sendWarning records
 * nothing.
 */
package com.fenvetra.ee.agent.commonservices;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.LongKey;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.events.AffectedEntitiesEventData;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.util.DateMath;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;

import java.util.List;
import java.util.Map;

/**
 * Reports agent events to an event sink and remembers when each kind of event was last sent.
 */
public class EventReporter
{

    /**
     * Default minimum interval between two sends of the same event: 30 minutes.
     */
    private static final int WINDOW_MS = 1800000;

    /**
     * Any interleaving is in the worst case an over-reporting; never under-report
     */
    private ConcurrentHashMapImpl<String, LongKey> lastSentTimes = new ConcurrentHashMapImpl<String, LongKey>();

    /**
     * Receives every event built here; it is set once in the constructor.
     */
    private EventSink sink;

    public EventReporter(EventSink anEventSink)
    {
        this.sink = anEventSink;
    }

    /**
     * Uses String.valueOf(ev) as the key, the same key the type-based report methods record, so
     * this matches earlier reports of that type.
     */
    public boolean canSend(EventType ev, int currentWindowMS)
    {
        return canSendWithin(String.valueOf(ev), currentWindowMS);
    }

    /**
     * Uses the 30-minute default window with a caller-chosen key, matching keys recorded by
     * reportWarning.
     */
    public boolean canSendFor(String aKey)
    {
        return canSendWithin(aKey, WINDOW_MS);
    }

    /**
     * Returns true if the key was never recorded or its last record is older than the window. The
     * test is strict, so with a 1800000 ms window a gap of exactly 1800000 ms still blocks.
     */
    private boolean canSendWithin(String key, int currentWindowMS)
    {
        LongKey lastSent = lastSentTimes.get(key);
        if (lastSent == null)
            return true;
        else
        {
            if ((DateMath.currentMillis() - lastSent.getValue()) > currentWindowMS)
                return true;
            else
                return false;

        }
    }

    /**
     * Like reportEvent, but it attaches the affected entities to the event before handing it to
     * the sink.
     */
    public void reportAffected(EventType eventType, NotificationSeverity severity, String aMessage,
                               Map<String, String> properties, List<EntityDefinition> affectedEntities)
    {

        int b = AgentRuntimeFlags.fgFlag;
        AffectedEntitiesEventData data = new AffectedEntitiesEventData(DateMath.currentMillis(), severity,
                eventType, properties, aMessage);
        data.setAffectedEntities(affectedEntities);
        sink.addAgentEvent(data);
        lastSentTimes.put(String.valueOf(eventType), new LongKey(DateMath.currentMillis()));

        if (AgentRuntimeFlags.flagCounter != 0)
        {
            AgentRuntimeFlags.fgFlag = ++b;
        }


    }

    /**
     * Reports with ERROR severity and no properties, through reportWithProperties and then
     * reportEvent.
     */
    public void report(EventType eventType, String aMessage)
    {
        reportWithProperties(eventType, aMessage, null);
    }

    public void reportWithProperties(EventType eventType, String aMessage, Map<String, String> properties)
    {
        reportEvent(eventType, NotificationSeverity.ERROR, aMessage, properties);
    }

    public void reportEvent(EventType eventType, NotificationSeverity aSeverity, String aMessage, Map<String, String> properties)
    {
        AgentEventData eventData = new AgentEventData(DateMath.currentMillis(), aSeverity, eventType,
                properties, aMessage);
        sink.addAgentEvent(eventData);
        lastSentTimes.put(String.valueOf(eventType), new LongKey(DateMath.currentMillis()));
    }

    /**
     * Always uses WARN severity and EventType.AGENT_EVENT, and records the time under the given
     * key rather than under the type.
     */
    public void reportWarning(String key, String aMessage, Map<String, String> properties)
    {
        AgentEventData eventData = new AgentEventData(DateMath.currentMillis(), NotificationSeverity.WARN, EventType.AGENT_EVENT,
                properties, aMessage);
        sink.addAgentEvent(eventData);
        lastSentTimes.put(key, new LongKey(DateMath.currentMillis()));
    }

    /**
     * Unlike reportWarning, this goes through addEndedAgentEvent and leaves lastSentTimes
     * untouched, so it never affects later canSend checks.
     */
    public void sendWarning(String aMessage, Map<String, String> someProperties)
    {
        AgentEventData eventData = new AgentEventData(DateMath.currentMillis(), NotificationSeverity.WARN, EventType.AGENT_EVENT,
                someProperties, aMessage);
        sink.addEndedAgentEvent(eventData);
    }
}
