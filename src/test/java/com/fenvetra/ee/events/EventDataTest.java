/*
 * Checks that AgentEventData builds its summary from a message pattern and arguments. It also
 * checks that agent, BT and machine events keep their equality and ids through Java serialization.
 * roundTrip writes an object to a byte array and reads it back, so every field that is compared
 * afterwards must be serializable.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import org.junit.Test;

import java.io.*;
import java.util.Collections;

import static org.junit.Assert.*;

public class EventDataTest
{
    /**
     * Returns a freshly deserialized object rather than the same instance, so the equals checks
     * compare values, not identity.
     */
    static Object roundTrip(Object o) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(o);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void agentEventFormatsItsMessageAndSurvivesSerialization() throws Exception
    {
        // The pattern "{0} of {1} failed" with arguments 2 and 5 yields "2 of 5 failed"; each
        // placeholder is numbered by argument position.
        AgentEventData event = new AgentEventData(1000L, NotificationSeverity.WARN, EventType.AGENT_EVENT,
                Collections.singletonMap("k", "v"), new EventMessage("{0} of {1} failed", 2, 5));
        assertEquals("2 of 5 failed", event.getSummary());
        AgentEventData back = (AgentEventData) roundTrip(event);
        assertEquals(event, back);
        assertEquals(event.hashCode(), back.hashCode());
    }

    @Test
    public void btAndMachineEventsCompareTheirOwnIds() throws Exception
    {
        BTEventData bt = new BTEventData(5L, NotificationSeverity.ERROR, EventType.AGENT_EVENT, null, "slow", 11L);
        BTEventData back = (BTEventData) roundTrip(bt);
        assertEquals(bt, back);
        assertTrue(back.getBtIDs().contains(11L));
        // Adding id 12 to the copy makes it differ from the original, which shows that BT ids take
        // part in equals.
        back.addBtID(12L);
        assertNotEquals(bt, back);
        MachineEventData machine = new MachineEventData(5L, NotificationSeverity.WARN, EventType.AGENT_EVENT, null,
                new EventMessage("disk"), 77L);
        assertEquals(77L, ((MachineEventData) roundTrip(machine)).getMachineID());
        // These events differ only in machine id, 77 against 78, and must not be equal. This one
        // uses the constructor that takes a plain string message.
        assertNotEquals(machine, new MachineEventData(5L, NotificationSeverity.WARN, EventType.AGENT_EVENT, null, "disk", 78L));
    }
}
