/*
 * Describes one event record: its type, time, severity, summary text, read, resolved and archived
 * flags, and arrays of affected entities, correlation keys and typed properties. Besides plain
 * accessors it offers three lookups that scan the arrays linearly: the first affected entity of a
 * given entity type, every correlation key of a given type, and the value of the first such key.
 * Each lookup treats a null array as empty, returning null or a zero-length array.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventSummary extends APersistentObject {

    private static final long serialVersionUID = 1L;

    private EventType eventType;
    private Date eventTime;
    private NotificationSeverity severity;
    private String eventSummary;
    /**
     * Setters store these arrays as given and getters return them directly, so callers share the
     * same array instances with this object.
     */
    private EntityDefinition[] affectedEntities;
    private EventCorrelationKey[] correlationKeys;
    private TypedNameValuePair[] properties;
    private boolean markedAsRead;
    private boolean markedAsResolved;
    private boolean archived;
	/**
	 * endTime is a raw long, while eventTime is a Date; if never set, endTime stays 0.
	 */
	private long endTime;
	private String guid;

    private String subType;
	private EntityDefinition triggeredEntity;


	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	/**
	 * Returns the first match in array order, or null when the array is null or nothing matches.
	 * Each entity's type must be non-null, because equals is called on it.
	 */
	public EntityDefinition getAffectedEntityByEntityType(EntityType entityType) {
        if (getAffectedEntities() != null) {
            for (EntityDefinition entity : getAffectedEntities()) {
                if (entity.getEntityType().equals(entityType)) {
                    return entity;
                }
            }
        }
        return null;
    }
    
    public EventCorrelationKey[] getCorrelationKeysByType(EventCorrelationType correlationKeyType) {
    	// Unlike the lookup below, this collects every match in array order. A null array or no
    	// match gives a zero-length array, never null.
    	List<EventCorrelationKey> correlationKeys = new ArrayList<EventCorrelationKey>();
    	if (getCorrelationKeys() != null) {
            for (EventCorrelationKey correlationKey : getCorrelationKeys()) {
                if (correlationKey.getCorrelationType().equals(correlationKeyType)) { 
                	correlationKeys.add(correlationKey);
                }
            }
        }
    	// Sizing the target array to the list size lets toArray fill it directly instead of
    	// allocating another.
    	return correlationKeys.toArray(new EventCorrelationKey[correlationKeys.size()]);
    }
    
    /**
     * Only the first key of the type counts; for example, keys {A,x}, {A,y} with type A give x.
     * The method returns null when there is no match or the array is null, and also when the
     * matching key itself holds a null value.
     */
    public String getCorrelationKeyValueByType(EventCorrelationType correlationKeyType) {
        if (getCorrelationKeys() != null) {
            for (EventCorrelationKey correlationKey : getCorrelationKeys()) {
                if (correlationKey.getCorrelationType().equals(correlationKeyType)) {
                    return correlationKey.getCorrelationValue();
                }
            }
        }
        return null;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public NotificationSeverity getSeverity() {
        return severity;
    }

    public void setSeverity(NotificationSeverity severity) {
        this.severity = severity;
    }

    public String getEventSummary() {
        return eventSummary;
    }

    public void setEventSummary(String eventSummary) {
        this.eventSummary = eventSummary;
    }

    public EntityDefinition[] getAffectedEntities() {
        return affectedEntities;
    }

    public void setAffectedEntities(EntityDefinition[] affectedEntities) {
        this.affectedEntities = affectedEntities;
    }

    public EventCorrelationKey[] getCorrelationKeys() {
        return correlationKeys;
    }

    public void setCorrelationKeys(EventCorrelationKey[] correlationKeys) {
        this.correlationKeys = correlationKeys;
    }

    public boolean isMarkedAsRead() {
        return markedAsRead;
    }

    public void setMarkedAsRead(boolean markedAsRead) {
        this.markedAsRead = markedAsRead;
    }

    public boolean isMarkedAsResolved() {
        return markedAsResolved;
    }

    public void setMarkedAsResolved(boolean markedAsResolved) {
        this.markedAsResolved = markedAsResolved;
    }

    public long getEndTime () {
        return endTime;
    }

    public void setEndTime (long endTime) {
        this.endTime = endTime;
    }

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

	public EntityDefinition getTriggeredEntity() {
		return triggeredEntity;
	}

	public void setTriggeredEntity(EntityDefinition triggeredEntity) {
		this.triggeredEntity = triggeredEntity;
	}

	public TypedNameValuePair[] getProperties() {
		return properties;
	}

	public void setProperties(TypedNameValuePair[] properties) {
		this.properties = properties;
	}
}
