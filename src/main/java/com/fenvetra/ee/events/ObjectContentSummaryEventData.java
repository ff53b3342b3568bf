/*
 * Agent event that adds one long, affectedEntityAddId, at field order 2.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.util.Map;

@DtoDescriptor
public class ObjectContentSummaryEventData extends AgentEventData implements SingularitySerializable
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    public ObjectContentSummaryEventData(long timestamp, NotificationSeverity severity, EventType eventType, Map<String, String> triggerProperties, String eventMsg, long affectedEntityAddId)
    {
        super(timestamp, severity, eventType, triggerProperties, eventMsg);
        // Field initializers run before this body, so the = 0 on the declaration cannot overwrite
        // this value.
        this.affectedEntityAddId = affectedEntityAddId;
    }

    public ObjectContentSummaryEventData()
    {
    }

    /**
     * Declared below the constructors, but it is still initialized first; the no-arg constructor
     * leaves it 0 until the setter is called.
     */
    @FieldOrder(2)
    private long affectedEntityAddId = 0;

    public long getAffectedEntityAddId()
    {
        return affectedEntityAddId;
    }

    public void setAffectedEntityAddId(long affectedEntityAddId)
    {
        this.affectedEntityAddId = affectedEntityAddId;
    }
}
