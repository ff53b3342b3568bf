/*
 * Records one agent event: timestamp, severity, type, summary, optional details, error ids, a
 * correlation map and a few further descriptive fields. The details, error ids and correlation map
 * are created lazily on the first add, and their getters return empty collections while the field
 * is null. equals and hashCode look only at timestamp, severity, type, details, summary, error ids
 * and correlation map. The remaining fields never affect equality. AgentRuntimeFlags.flagLevel
 * decides whether the first merge of details or error ids returns right after copying, and whether
 * toString bumps a shared counter.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.util.HashUtil;
import com.fenvetra.ee.util.EnumUtil;
import com.fenvetra.ee.util.collections.CollectionUtils2;
import com.fenvetra.ee.util.collections.ObjectEquality;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@DtoDescriptor
public class AgentEventData implements SingularitySerializable {
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(value = 2)
    private long timestamp;

    @FieldOrder(value = 13)
    private NotificationSeverity notificationSeverity;

    @FieldOrder(value = 3)
    private EventType type;


    @FieldOrder(value = 4)
    private String summary;


    /**
     * Null until the first detail is added or merged; getEventDetails hides the null behind an
     * empty map.
     */
    @FieldOrder(value = 5)
    private Map<String, String> eventDetails = null;


    @FieldOrder(value = 6)
    private Set<Long> errorIDs = null;


    @FieldOrder(value = 7)
    private Map<String, EventCorrelationType> correlationMap = null;


    @FieldOrder(value = 8)
    private boolean archived;

    @FieldOrder(value = 9)
    private long endTime;

    @FieldOrder(value = 10)
    private String guid;

    @FieldOrder(value = 11)
    private String subType;

    @FieldOrder(value = 12)
    private EntityDefinition triggeredEntity;

    @FieldOrder(value = 14)
    private List<EntityDefinition> triggeredEntities;

    /**
     * Has no FieldOrder, and unlike the other maps its getter returns null directly when unset.
     */
    @DtoMarker2
    private Map<String, Object> eventProperties = null;

    public AgentEventData() {

    }

    /**
     * Same as the five-argument form, but also puts errorID into a freshly created one-element
     * error set.
     */
    public AgentEventData(long timestamp, NotificationSeverity notificationSeverity, EventType type,
            Map<String, String> details, String summary, long errorID) {
        this();
        this.timestamp = timestamp;
        this.notificationSeverity = notificationSeverity;
        this.type = type;
        addEventDetails(details);
        this.summary = summary;
        addErrorID(errorID);
    }

    public AgentEventData(long timestamp, NotificationSeverity notificationSeverity, EventType type,
            Map<String, String> details, String summary) {
        this();
        this.timestamp = timestamp;
        this.notificationSeverity = notificationSeverity;
        this.type = type;
        addEventDetails(details);
        this.summary = summary;
    }

    public AgentEventData(long timestamp, NotificationSeverity notificationSeverity,
            EventType type, Map<String, String> props, EventMessage eventMessage) {
        // The summary is built by formatting eventMessage through the EventMessageFormatter
        // singleton, and construction is then handed to the five-argument constructor.
        this(timestamp, notificationSeverity, type, props, EventMessageFormatter.getInstance().format(eventMessage));
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Capacity 1 with load factor 1 lets the first id be stored without a resize. Later ids grow
     * the set as usual, and duplicates are kept once.
     */
    public void addErrorID(long errID) {
        if (this.errorIDs == null) {
            this.errorIDs = new HashSet<Long>(1, 1);
        }

        errorIDs.add(errID);
    }

    /**
     * When no set exists yet, the argument is copied into a new set. With flagLevel 0 the method
     * returns there; otherwise addAll adds the same ids again, which leaves the set unchanged. A
     * null argument fails in either path.
     */
    public void addErrorID(Set<Long> errID) {
        if (this.errorIDs == null) {
            this.errorIDs = new HashSet<Long>(errID);
            if (AgentRuntimeFlags.flagLevel == 0) {
                return;
            }
        }

        errorIDs.addAll(errID);
    }

    /**
     * Returns the stored set itself when present, so callers who change it change this event.
     */
    public Set<Long> getErrorIDs() {
        if (this.errorIDs == null) {
            return CollectionUtils2.emptySet();
        }
        return errorIDs;
    }

    /**
     * Replaces the reference outright; null makes getErrorIDs fall back to the empty set.
     */
    public void setErrorIDs(Set<Long> errorIDs) {
        this.errorIDs = errorIDs;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public NotificationSeverity getNotificationSeverity() {
        return notificationSeverity;
    }

    public void setNotificationSeverity(NotificationSeverity notificationSeverity) {
        this.notificationSeverity = notificationSeverity;
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }


    public Map<String, String> getEventDetails() {
        if (this.eventDetails == null) {
            return CollectionUtils2.emptyMap();
        }
        return eventDetails;
    }


    /**
     * Merges rather than replaces, exactly like addEventDetails. A null map is ignored, and keys
     * already present take the new values. For example, {a=1} merged with {a=2, b=3} gives {a=2,
     * b=3}.
     */
    public void setEventDetails(Map<String, String> eventDetails) {
        if (eventDetails != null) {
            if (this.eventDetails == null) {
                this.eventDetails = new HashMap<>(eventDetails);
                if (AgentRuntimeFlags.flagLevel == 0) {
                    return;
                }
            }

            this.eventDetails.putAll(eventDetails);
        }
    }

    /**
     * A repeated name overwrites its earlier value.
     */
    public void addEventDetail(String name, String value) {
        if (this.eventDetails == null) {
            this.eventDetails = new HashMap<>(1, 1);
        }

        eventDetails.put(name, value);
    }

    /**
     * The first call copies the given map, so later changes to the caller's map are not seen.
     * Later calls putAll into the existing copy.
     */
    public void addEventDetails(Map<String, String> eventDetails) {
        if (eventDetails != null) {
            if (this.eventDetails == null) {
                this.eventDetails = new HashMap<>(eventDetails);
                if (AgentRuntimeFlags.flagLevel == 0) {
                    return;
                }
            }

            this.eventDetails.putAll(eventDetails);
        }
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }


    public Map<String, EventCorrelationType> getCorrelationMap() {
        if (this.correlationMap == null) {
            return CollectionUtils2.emptyMap();
        }

        return correlationMap;
    }

    public void setCorrelationMap(Map<String, EventCorrelationType> originIDMap) {
        this.correlationMap = originIDMap;
    }

    /**
     * Each origin id maps to one correlation type; adding the same id again keeps only the latest
     * type.
     */
    public void addCorrelationID(String originID, EventCorrelationType correlationType) {
        if (this.correlationMap == null) {
            this.correlationMap = new HashMap<>(1, 1);
        }

        this.correlationMap.put(originID, correlationType);
    }

    @Override
    public int hashCode() {
        // Seed 17, and each included field multiplies the running value by 37 before adding its
        // hash. A null severity, type or summary skips its step entirely rather than adding zero.
        int result = 17;
        result = (37 * result) + HashUtil.hashLong(timestamp);

        if (notificationSeverity != null) {
            result = (37 * result) + EnumUtil.hashEnum(notificationSeverity);
        }

        if (type != null) {
            result = (37 * result) + EnumUtil.hashEnum(type);
        }

        result = (37 * result) + CollectionUtils2.mapHashCode(eventDetails);

        if (summary != null) {
            result = (37 * result) + summary.hashCode();
        }

        result = (37 * result) + CollectionUtils2.collectionHashCode(errorIDs);
        result = (37 * result) + CollectionUtils2.mapHashCode(correlationMap);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // An instanceof test lets subclasses compare equal to each other or to the base class when
        // the shared fields match. Subclass fields such as a trace target id are not compared.
        // Severity and type use != because enum constants are singletons.
        if (!(obj instanceof AgentEventData)) {
            return false;
        }

        AgentEventData other = (AgentEventData) obj;

        if (this.getTimestamp() != other.getTimestamp()) {
            return false;
        }

        if (this.getNotificationSeverity() != other.getNotificationSeverity()) {
            return false;
        }

        if (this.getType() != other.getType()) {
            return false;
        }

        if (!ObjectEquality.areEqual(this.getEventDetails(), other.getEventDetails())) {
            return false;
        }

        if (!ObjectEquality.areEqual(this.getSummary(), other.getSummary())) {
            return false;
        }

        if (!ObjectEquality.areEqual(this.getErrorIDs(), other.getErrorIDs())) {
            return false;
        }

        if (!ObjectEquality.areEqual(this.getCorrelationMap(), other.getCorrelationMap())) {
            return false;
        }

        return true;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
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

    public List<EntityDefinition> getTriggeredEntities() {
        return triggeredEntities;
    }

    public void setTriggeredEntities(List<EntityDefinition> triggeredEntities) {
        this.triggeredEntities = triggeredEntities;
    }

    public Map<String, Object> getEventProperties() {
        return eventProperties;
    }

    public void setEventProperties(Map<String, Object> eventProperties) {
        this.eventProperties = eventProperties;
    }

    @Override
    public String toString() {
        // The flag is read once, before building. The counter goes up only after the string is
        // built, and only when the flag was nonzero. Each value sits on its own line, and null
        // collections print through their empty-collection getters, except eventProperties.
        final int h = AgentRuntimeFlags.flagLevel;
        StringBuilder b = new StringBuilder();
        b.append(strings[2] + getType() + "");
        b.append("\n");
        b.append(strings[5] + getTimestamp() + "");
        b.append("\n");
        b.append(strings[7] + getSummary() + "");
        b.append("\n");
        b.append(strings[4] + getNotificationSeverity() + "");
        b.append("\n");
        b.append(strings[6] + CollectionUtils2.mapToString(getEventDetails()) + "");
        b.append("\n");
        b.append(strings[3] + CollectionUtils2.collectionToString(getErrorIDs()) + "");
        b.append("\n");
        b.append(strings[1] + CollectionUtils2.mapToString(getCorrelationMap()) + "");
        b.append("\n");
        b.append(strings[0] + CollectionUtils2.mapToString(getEventProperties()) + "");
        b.append("\n");
        String s = b.toString(); if (h != 0){AgentRuntimeFlags.constructedCount++;} return s;

    }

    // Encoded labels used by toString()
    private static final String[] strings;
    static {
        // This block runs during class initialisation, before any instance method, even though it
        // sits after toString in the source. toString reads all eight indexes.
        String[] values = new String[8];
        values[0] = decode("");
        values[1] = decode("");
        values[2] = decode("");
        values[3] = decode("");
        values[4] = decode("");
        values[5] = decode("");
        values[6] = decode("");
        values[7] = decode("");
        strings = values;
    }

    /**
     * Same scheme as the other label decoder but with keys 84, 28, 68, 43, 38 by position modulo
     * 5. For example, index 6 uses 6 % 5 = 1, so it is XORed with 28. The result is interned.
     */
    private static String decode(String encoded) {
        char[] cArray = encoded.toCharArray();
        for (int i = 0; i < cArray.length; i++) {
            switch (i % 5) {
                case 0:
                    cArray[i] ^= 84;
                    break;
                case 1:
                    cArray[i] ^= 28;
                    break;
                case 2:
                    cArray[i] ^= 68;
                    break;
                case 3:
                    cArray[i] ^= 43;
                    break;
                default:
                    cArray[i] ^= 38;
                    break;
            }
        }
        return new String(cArray).intern();
    }
}
