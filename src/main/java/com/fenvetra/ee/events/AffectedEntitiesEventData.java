/*
 * Adds a list of affected entities to the base agent event. The constructor fills only the
 * inherited fields, so the list must be supplied through its setter afterwards.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.util.List;
import java.util.Map;

/*
 * An event data object that contains a list of entities impacted by the event that occurred.
 */
@DtoDescriptor
public class AffectedEntitiesEventData extends AgentEventData implements SingularitySerializable {
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(value = 2)
    private List<EntityDefinition> affectedEntities;

    /**
     * Does not touch affectedEntities, so getAffectedEntities returns null until
     * setAffectedEntities is called.
     */
    public AffectedEntitiesEventData(long timestamp, NotificationSeverity notificationSeverity,
            EventType type, Map<String, String> props, String summary) {
        super(timestamp, notificationSeverity, type, props, summary);
    }

    public List<EntityDefinition> getAffectedEntities() {
        return affectedEntities;
    }

    /**
     * Stores the caller's list reference as given. Later changes to that list are seen through the
     * getter, and passing null clears the field.
     */
    public void setAffectedEntities(List<EntityDefinition> entities) {
        this.affectedEntities = entities;
    }
}
