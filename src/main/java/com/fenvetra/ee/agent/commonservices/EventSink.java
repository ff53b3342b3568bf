/*
 * Collects agent, BT and machine events for flushing; EventReporter calls only addAgentEvent and
 * addEndedAgentEvent. The BT methods take a handle along with each event, and reset is inherited
 * from Resettable.
 */
package com.fenvetra.ee.agent.commonservices;

import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.events.BTEventData;
import com.fenvetra.ee.events.MachineEventData;

public interface EventSink extends Resettable
{

    void setFlushPolicy(FlushPolicy aFlushPolicy);

    void flush();

    void shutdown();

    boolean isEnabled();

    boolean isStale(long periodMilliseconds);

    EventReporter getReporter();

    void addAgentEvent(AgentEventData aAgentEvent);

    void addEndedAgentEvent(AgentEventData aAgentEvent);

    void addBtEvent(long btHandle, BTEventData aBtEvent);

    void addEndedBtEvent(long btHandle, BTEventData aBtEvent);

    void addMachineEvent(MachineEventData aMachineEvent);

    void clearPending();
}
