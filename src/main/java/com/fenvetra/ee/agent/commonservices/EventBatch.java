/*
 * Holds one flush cycle's events under a single date, split into agent, BT and machine lists. Each
 * list starts as EmptyCollections.emptyList(), so hasEvents and toString work before any setter
 * runs, and EventFlushTask replaces a list only when its queue had events to drain. The setters
 * store the caller's list reference itself, so later changes to that list show through the batch.
 */
package com.fenvetra.ee.agent.commonservices;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.EmptyCollections;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.events.BTEventData;
import com.fenvetra.ee.events.MachineEventData;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A simple holder POJO for group evens under correct heads
 */
public class EventBatch implements Serializable
{

    /**
     * Fixed serial version for Java serialization; changing it makes batches written under the old
     * value unreadable.
     */
    @DtoMarker2
    private static final long serialVersionUID = 1L;
    private Date date;
    private List<AgentEventData> agentEvents;
    private List<BTEventData> btEvents;
    private List<MachineEventData> machineEvents;
    /**
     * Computed once at class load by decode and written before the date in toString.
     */
    private static final String prefix = decode("");

    /**
     * The date is stored as given without a null check; string concatenation in toString would
     * print a null date as "null".
     */
    public EventBatch(Date date)
    {
        this.date = date;
        this.agentEvents = EmptyCollections.emptyList();
        this.btEvents = EmptyCollections.emptyList();
        this.machineEvents = EmptyCollections.emptyList();
    }

    // Reverses the XOR obfuscation applied to the literal string
    private static String decode(String encoded)
    {
        // Each char is XORed with a key chosen by its index modulo 5, so the key pattern repeats
        // every five chars; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public Date getDate()
    {
        return date;
    }

    public List<AgentEventData> getAgentEvents()
    {
        return agentEvents;
    }

    public void setAgentEvents(List<AgentEventData> anAgentEvents)
    {
        this.agentEvents = anAgentEvents;
    }

    public List<BTEventData> getBtEvents()
    {
        return btEvents;
    }

    public void setBtEvents(List<BTEventData> aBtEvents)
    {
        this.btEvents = aBtEvents;
    }

    public List<MachineEventData> getMachineEvents()
    {
        return machineEvents;
    }

    public void setMachineEvents(List<MachineEventData> aMachineEvents)
    {
        this.machineEvents = aMachineEvents;
    }

    /**
     * A setter given null makes this throw NullPointerException, because size() is called on all
     * three lists.
     */
    public boolean hasEvents()
    {
        return agentEvents.size() > 0 || btEvents.size() > 0 || machineEvents.size() > 0;
    }

    /**
     * The first line holds the prefix and the date, and each event's toString follows with no
     * separator. The BT and machine loops use AgentEventData as the element type, which relies on
     * both classes extending it.
     */
    public String toString()
    {
        int b = AgentRuntimeFlags.fgFlag;
        StringBuilder s = new StringBuilder();
        s.append(prefix + date + "").append("\n");
        for (AgentEventData e : agentEvents)
        {
            s.append(e.toString());
            if (b != 0)
            {
                AgentRuntimeFlags.flagCounter++;
                break;
            }
        }
        for (AgentEventData e : btEvents)
        {
            s.append(e.toString());
            if (b != 0) break;
        }
        for (AgentEventData e : machineEvents)
        {
            s.append(e.toString());
            if (b != 0) break;
        }
        return s.toString();
    }
}
