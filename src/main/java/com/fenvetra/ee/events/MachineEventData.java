/*
 * Agent event tied to one machine ID, optionally qualified by the inherited sub-type. Callers give
 * either a ready message string or an EventMessage, which the second constructor formats through
 * the shared EventMessageFormatter before handing off to the first. equals, hashCode and toString
 * each add the machine ID and, when present, the sub-type to the superclass result.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.HashUtil;

import java.util.Map;

@DtoDescriptor
public class MachineEventData extends AgentEventData implements SingularitySerializable
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(2)
    private long machineID;

    // labels are stored masked and unmasked when the class loads
    private static final String[] LABELS = { unmask(""), unmask(""), unmask("") };

    /**
     * Works like the unmask in BTEventData, with its own five keys: each character is XOR-ed with
     * the key picked by its position modulo 5 and the result is interned.
     */
    private static String unmask(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public MachineEventData(long timestamp, NotificationSeverity severity, EventType eventType, Map<String, String> triggerProperties, String eventMsg, long machineID)
    {
        super(timestamp, severity, eventType, triggerProperties, eventMsg);
        this.machineID = machineID;
    }

    public MachineEventData(long timestamp, NotificationSeverity severity, EventType eventType, Map<String, String> triggerProperties, EventMessage eventMessage,
                             long machineID)
    {
        // The EventMessage is formatted before delegation, so only the formatted string is stored.
        this(timestamp, severity, eventType, triggerProperties, EventMessageFormatter.getInstance().format(eventMessage), machineID);
    }

    public MachineEventData()
    {
    }

    public long getMachineID()
    {
        return this.machineID;
    }

    public void setMachineID(long machineID)
    {
        this.machineID = machineID;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MachineEventData that = (MachineEventData) o;

        // The sub-type is compared only when this event has one; if this sub-type is null, the
        // other event's sub-type is not looked at.
        if (this.getSubType() != null)
        {
            if (!this.getSubType().equals(that.getSubType()))
                return false;
        }

        // Same as machineID == that.machineID.
        return !(this.machineID != that.machineID);
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + super.hashCode();
        // With superclass hash s, ID hash m and no sub-type, result is 37 * (629 + s) + m = 23273
        // + 37s + m; a sub-type adds one more step of 37 * result plus its hash.
        result = 37 * result + HashUtil.hashLong(this.machineID);

        if (this.getSubType() != null)
        {
            result = 37 * result + this.getSubType().hashCode();
        }

        return result;
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        if (this.getSubType() != null)
        {
            // The sub-type segment comes first and only when set; LABELS[0] closes each segment.
            buffer.append(LABELS[2]).append(this.getSubType()).append(LABELS[0]);
        }
        buffer.append(LABELS[1]).append(this.machineID).append(LABELS[0]);
        // Superclass text follows the trailing LABELS[0] with nothing else between.
        return buffer.toString()+super.toString();
    }
}
