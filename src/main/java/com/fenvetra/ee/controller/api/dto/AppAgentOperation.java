/*
 * Describes one agent operation: its name, affected entity, node id, properties, status, start
 * time and description, plus GUIDs linking it to an action, event or rsd, and name/value arrays
 * for environment, system properties, startup options and meta info. The id, version, equality and
 * hashing come from APersistentObject, so two operations with the same id and version are equal
 * even if every field declared here differs. The accessors only store and return references, with
 * no copying or validation.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;

@DtoDescriptor
public class AppAgentOperation extends APersistentObject implements SingularitySerializable
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    /**
     * The ordering numbers start at 2 here, just as they do for the id in APersistentObject.
     */
    @FieldOrder(2)
    private String operationName;

    @FieldOrder(3)
    private EntityDefinition affectedEntity;

    @FieldOrder(4)
    private long applicationComponentNodeId;

    @FieldOrder(5)
    private NameValuePair[] properties;

    @FieldOrder(6)
    private AppAgentOperationStatus status;

    @FieldOrder(7)
    private long startTime;

    @FieldOrder(8)
    private String description;

    /**
     * These GUID fields carry no FieldOrder number, only the marker annotation, unlike the fields
     * above.
     */
    @DtoMarker2
    private String actionGUID;
    /**
     * Still stored and exposed, but its field and both accessors are marked deprecated.
     */
    @Deprecated
    @DtoMarker2
    private String violationGUID;
    @DtoMarker2
    private String eventGUID;
    @DtoMarker2
    private String rsdGUID ;

    /**
     * Each of these arrays may be null, and callers that change an array they got from a getter
     * also change this object.
     */
    @DtoMarker2
    private NameValuePair[] environment;

    @DtoMarker2
    private NameValuePair[] systemProperties;

    @DtoMarker2
    private NameValuePair[] startupOptions;

    @DtoMarker2
    private NameValuePair[] metaInfo;

    public String getEventGUID() {
        return eventGUID;
    }

    public void setEventGUID(String eventGUID) {
        this.eventGUID = eventGUID;
    }

    public String getRsdGUID() {
        return rsdGUID;
    }

    public void setRsdGUID(String rsdGUID) {
        this.rsdGUID = rsdGUID;
    }

    public String getActionGUID() {
        return actionGUID;
    }

    public void setActionGUID(String actionGUID) {
        this.actionGUID = actionGUID;
    }
    
    @Deprecated
    public String getViolationGUID() {
        return violationGUID;
    }
    
    @Deprecated
    public void setViolationGUID(String violationGUID) {
        this.violationGUID = violationGUID;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public String getOperationName()
    {
        return operationName;
    }

    public void setOperationName(String operationName)
    {
        this.operationName = operationName;
    }

    public EntityDefinition getAffectedEntity()
    {
        return affectedEntity;
    }

    public void setAffectedEntity(EntityDefinition affectedEntity)
    {
        this.affectedEntity = affectedEntity;
    }

    public long getApplicationComponentNodeId()
    {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId)
    {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public NameValuePair[] getProperties()
    {
        return properties;
    }

    /**
     * The array is kept as passed, so later changes to it by the caller show through
     * getProperties.
     */
    public void setProperties(NameValuePair[] properties)
    {
        this.properties = properties;
    }

    public AppAgentOperationStatus getStatus()
    {
        return status;
    }

    public void setStatus(AppAgentOperationStatus status)
    {
        this.status = status;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public NameValuePair[] getEnvironment()
    {
        return environment;
    }

    public void setEnvironment(NameValuePair[] environment)
    {
        this.environment = environment;
    }

    public NameValuePair[] getSystemProperties()
    {
        return systemProperties;
    }

    public void setSystemProperties(NameValuePair[] systemProperties)
    {
        this.systemProperties = systemProperties;
    }

    public NameValuePair[] getStartupOptions()
    {
        return startupOptions;
    }

    public void setStartupOptions(NameValuePair[] startupOptions)
    {
        this.startupOptions = startupOptions;
    }
    

    public NameValuePair[] getMetaInfo()
    {
        return metaInfo;
    }

   
    public void setMetaInfo(NameValuePair[] metaInfo)
    {
        this.metaInfo = metaInfo;
    }
}
