package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;

/**
 * Abstract object that represents a configuration that can be associated with an entity definition and an agent type.
 */
@DtoDescriptor(protoFile = "TransactionMonitor.proto")
public abstract class AHierarchicalConfigObject extends APersistentObject
{
	@DtoMarker2
    private static final long serialVersionUID = 1L;

	@FieldOrder(2)
    private EntityDefinition attachedEntity;

	@FieldOrder(3)
    private AgentType agentType;


    /**
     * Return the agent type associated with this object.
     *
     * @return A possibly null {@link AgentType} object associated with this object
     */
    public AgentType getAgentType()
    {
        return this.agentType;
    }

    /**
     * Return the agent tier or node associated with this object.
     *
     * @return A possibly null {@link com.fenvetra.ee.controller.api.dto.EntityDefinition} object associated with
     *         this object
     */
    public EntityDefinition getAttachedEntity()
    {
        return this.attachedEntity;
    }

    /**
     * Set the {@link EntityDefinition attached entity} for this object.
     *
     * @param attachedEntity an entity object which includes the entity id and the entity type.
     */
    public void setAttachedEntity(EntityDefinition attachedEntity)
    {
        this.attachedEntity = attachedEntity;
    }

    public void setAgentType(AgentType agentType)
    {
        this.agentType = agentType;
    }


    /**
     * Return the hierarchical configuration object key for this configuration object, which contains the attached entity and the agent type.
     * @return a {@link HierarchicalConfigKey}
     */
    public HierarchicalConfigKey getHierarchicalConfigKey()
    {
        HierarchicalConfigKey hierarchicalConfigKey = new HierarchicalConfigKey();
        hierarchicalConfigKey.setAgentType(agentType);
        hierarchicalConfigKey.setAttachedEntity(attachedEntity);
        return hierarchicalConfigKey;
    }

    /**
     * Set the hierarchical configuration object key on this configuration object.
     * The attached entity is copied, not shared.
     *
     * @param hierarchicalConfigKey is a key that specifies the entity type, entity id and the agent type
     */
    public void setHierarchicalConfigKey(HierarchicalConfigKey hierarchicalConfigKey)
    {
        if(hierarchicalConfigKey.getAttachedEntity() != null) {
            final EntityDefinition attachedEntity = new EntityDefinition();
            attachedEntity.setEntityId(hierarchicalConfigKey.getAttachedEntity().getEntityId());
            attachedEntity.setEntityType(hierarchicalConfigKey.getAttachedEntity().getEntityType());
            setAttachedEntity(attachedEntity);
        }
        setAgentType(hierarchicalConfigKey.getAgentType());
    }

    public void deepCopy(AHierarchicalConfigObject copy)
    {
        copy.setHierarchicalConfigKey(getHierarchicalConfigKey());
    }

	private static final String format;
	static {
		final char[] chars = "".toCharArray();
		for(int index = 0, length = chars.length ; index < length ; ++index)
			chars[index] ^= index % 5 == 0 ? 14 : index % 5 == 1 ? 124 : index % 5 == 2 ? 47 : index % 5 == 3 ? 47 : 59;
		format = new String(chars).intern();
	}

	@Override
	public String toString() {
		return String.format(format, super.toString(), attachedEntity, agentType);
	}
}
