/*
 * Adds a single trace target id to the base agent event. The full constructor passes the common
 * fields to the five-argument superclass constructor, which copies the props into the event
 * details. The id is then stored.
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
public class ActivityTraceEventData extends AgentEventData implements SingularitySerializable {
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(value = 2)
    private long traceTargetAddId = 0;

    public ActivityTraceEventData(long timestamp, NotificationSeverity notificationSeverity,
            EventType type, Map<String, String> props, String summary, long addId) {
        super(timestamp, notificationSeverity, type, props, summary);

        this.traceTargetAddId = addId;
    }

    /**
     * Leaves every inherited field at its default, so all the superclass collections start out
     * null.
     */
    public ActivityTraceEventData() {

    }

    public long getTraceTargetAddId() {
        return traceTargetAddId;
    }

    public void setTraceTargetAddId(long traceTargetAddId) {
        this.traceTargetAddId = traceTargetAddId;
    }

}
