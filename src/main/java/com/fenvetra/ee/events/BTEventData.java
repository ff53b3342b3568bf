/*
 * Agent event that adds a set of BT IDs to the common event fields. The first constructor seeds
 * the set with one ID, and further IDs come through addBtID or by replacing the whole set. equals,
 * hashCode and toString each combine the superclass result with the ID set, and the labels
 * toString prints are rebuilt by unmask when the class loads.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.collections.CollectionUtils2;
import com.fenvetra.ee.util.collections.ObjectEquality;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@DtoDescriptor
public class BTEventData extends AgentEventData implements SingularitySerializable
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(2)
    private Set<Long> btIDs = new HashSet<Long>(1, (float)1.0);

    // labels are stored masked and unmasked when the class loads
    private static final String[] LABELS = { unmask(""), unmask("") };

    /**
     * Each character is XOR-ed with one of five keys picked by its position modulo 5, so positions
     * 0, 5 and 10 share a key; the rebuilt string is interned.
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
                    key = 120;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public BTEventData(long timestamp, NotificationSeverity severity, EventType eventType, Map<String, String> triggerProperties, String eventMsg, long btpId)
    {
        super(timestamp, severity, eventType, triggerProperties, eventMsg);
        this.addBtID(btpId);
    }

    public BTEventData(long timestamp, NotificationSeverity severity, EventType eventType, Map<String, String> triggerProperties, String eventMsg)
    {
        super(timestamp, severity, eventType, triggerProperties, eventMsg);
    }

    public BTEventData()
    {
    }

    public void addBtID(long btID)
    {
        this.btIDs.add(btID);
    }

    /**
     * Returns the live set, not a copy, so a caller's changes alter this event's equality and
     * hash.
     */
    public Set<Long> getBtIDs()
    {
        return this.btIDs;
    }

    public void setBtIDs(Set<Long> btIDs)
    {
        // Keeps the given set by reference, so later addBtID calls write into the caller's set.
        this.btIDs = btIDs;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BTEventData that = (BTEventData) o;

        // Reached only after the class and superclass fields match; the IDs are then compared as
        // sets through ObjectEquality.
        return ObjectEquality.areEqual(this.btIDs, that.btIDs);
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + super.hashCode();
        // With superclass hash s and set hash c, result is 37 * (37 * 17 + s) + c = 23273 + 37s +
        // c.
        result = 37 * result + CollectionUtils2.collectionHashCode(this.btIDs);

        return result;
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(LABELS[1]).append(CollectionUtils2.collectionToString(this.btIDs));
        // Output order is LABELS[1], the IDs, LABELS[0], then the superclass text.
        return buffer.toString()+LABELS[0]+super.toString();
    }

}
