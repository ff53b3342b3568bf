/*
 * Agent event carrying a long array of business transaction IDs, with end time, GUID, sub-type and
 * triggered entity filled through inherited setters; it does not override equals, hashCode or
 * toString.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.collections.CollectionUtils2;

@DtoDescriptor
public class DiagnosticSessionEventData extends AgentEventData implements SingularitySerializable
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(2)
    private long[] businessTransactionIds;

    public DiagnosticSessionEventData(long timestamp, NotificationSeverity severity, EventType eventType, String message, long[] businessTransactionIds,
            long endTime, String guid, String subType, EntityDefinition affectedEntity)
    {
        // Trigger properties are always an empty map here, and the other four values are set only
        // after the superclass constructor has run.
        super(timestamp, severity, eventType, CollectionUtils2.<String, String> emptyMap(), message);
        setEndTime(endTime);
        setGuid(guid);
        setSubType(subType);
        setTriggeredEntity(affectedEntity);
        // The array is kept by reference, not copied, so later changes by the caller show through.
        this.businessTransactionIds = businessTransactionIds;
    }

    /**
     * Leaves the array null until setBusinessTransactionIds is called.
     */
    public DiagnosticSessionEventData()
    {

    }

    public long[] getBusinessTransactionIds()
    {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds)
    {
        this.businessTransactionIds = businessTransactionIds;
    }
}
