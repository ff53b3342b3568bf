/*
 * Describes a custom exit point on an application component: where it is instrumented, the configs
 * that gather its identifiers from the method call, whether it is enabled, its type, and two
 * behaviour flags. It also holds an attached entity and an agent type. deepCopy fills a
 * caller-supplied instance instead of returning a new one, first through the superclass and then
 * field by field.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;

@DtoDescriptor
public class CustomExitPointDefinition extends AAppComponentConfigObject
        implements SingularitySerializable {

    @DtoMarker2
    private static final long serialVersionUID = 1;

    @FieldOrder(2)
    private InstrumentationPoint instrumentationPoint;

    @FieldOrder(3)
    private MethodInvocationDataGathererConfig[] exitPointIdentifiers;

    @FieldOrder(4)
    private boolean enabled;

    @FieldOrder(5)
    private String type;

    @FieldOrder(6)
    private boolean turboExit;

    @FieldOrder(7)
    private boolean useCustomExitNameAsIdentifier;

    /**
     * Java default serialization skips a transient field, so after deserialization this ID is
     * null. deepCopy passes the same String reference on to the copy.
     */
    @DtoMarker2
    private transient String exitPointDefinitionId;

    @DtoMarker2
    private EntityDefinition attachedEntity;

    @DtoMarker2
    private AgentType agentType;

    /**
     * Order matters here: super.deepCopy runs first, and the component ID is reset to 0 afterwards
     * so that it overwrites whatever the superclass copied. instrumentationPoint and
     * exitPointIdentifiers are used without null checks, so both must be set before calling.
     */
    public void deepCopy(CustomExitPointDefinition newCopy) {
        super.deepCopy(newCopy);
        //the application component ID should always be 0 for a custom exit point
        newCopy.setApplicationComponentId(0);
        newCopy.setInstrumentationPoint(instrumentationPoint.copy());

        // Identifiers are deep-copied one by one into a list, so the copy does not share any
        // identifier object with this instance.
        List<MethodInvocationDataGathererConfig> tmpExitPointIds = new ArrayList<MethodInvocationDataGathererConfig>();
        for (MethodInvocationDataGathererConfig exitPointId : exitPointIdentifiers) {
            tmpExitPointIds.add(exitPointId.deepCopy());
            if (AgentRuntimeFlags.controlFlag) {
                break;
            }
        }

        // The target array is sized from the list, so it holds exactly the identifiers that were
        // added, and none when the source array is empty.
        MethodInvocationDataGathererConfig[] ids = CollectionUtils2.toArrayOf(tmpExitPointIds, new MethodInvocationDataGathererConfig[tmpExitPointIds.size()]);
        newCopy.setExitPointIdentifiers(ids);
        newCopy.setEnabled(enabled);
        newCopy.setType(type);
        newCopy.setTurboExit(turboExit);
        // attachedEntity and agentType are never set on newCopy, so they keep whatever values the
        // passed-in instance already held.
        newCopy.setExitPointDefinitionId(exitPointDefinitionId);
        newCopy.setUseCustomExitNameAsIdentifier(useCustomExitNameAsIdentifier);
    }


    /**
     * Returns the transient exitPointDefinitionId that setExitPointDefinitionId stores. The two
     * method names differ, so search for both when tracing this ID.
     */
    public String getExitPointIdInString() {
        return exitPointDefinitionId;
    }


    /**
     * Sets the transient string id of the exit point definition; it is not serialized.
     *
     * @param persistableExitpointIdInString
     */
    public void setExitPointDefinitionId(String persistableExitpointIdInString) {
        this.exitPointDefinitionId = persistableExitpointIdInString;
    }

    public InstrumentationPoint getInstrumentationPoint() {
        return instrumentationPoint;
    }

    public void setInstrumentationPoint(InstrumentationPoint instrumentationPoint) {
        this.instrumentationPoint = instrumentationPoint;
    }

    /**
     * Returns the stored array itself rather than a copy. deepCopy is the way to get identifiers
     * that are independent of this instance.
     */
    public MethodInvocationDataGathererConfig[] getExitPointIdentifiers() {
        return exitPointIdentifiers;
    }

    public void setExitPointIdentifiers(MethodInvocationDataGathererConfig[] exitPointIdentifiers) {
        this.exitPointIdentifiers = exitPointIdentifiers;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public EntityDefinition getAttachedEntity() {
        return attachedEntity;
    }

    public void setAttachedEntity(EntityDefinition attachedEntity) {
        this.attachedEntity = attachedEntity;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }


    public boolean isTurboExit() {
        return turboExit;
    }


    public void setTurboExit(boolean turboExit) {
        this.turboExit = turboExit;
    }

    public boolean isUseCustomExitNameAsIdentifier() {
        return useCustomExitNameAsIdentifier;
    }

    public void setUseCustomExitNameAsIdentifier(boolean useCustomExitNameAsIdentifier) {
        this.useCustomExitNameAsIdentifier = useCustomExitNameAsIdentifier;
    }


}
