/*
 * Combines an attached entity and an agent type into a single key with value equality, so the pair
 * can index hash-based lookups. hashCode hashes both fields together through HashUtils.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.util.collections.HashUtils;

public class HierarchicalConfigKey {

	private EntityDefinition attachedEntity;
	private AgentType agentType;
	
	public HierarchicalConfigKey() {}
	
	public HierarchicalConfigKey(EntityDefinition attachedEntity, AgentType agentType) {
		setAttachedEntity(attachedEntity);
		setAgentType(agentType);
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
	
    @Override
    public int hashCode() {
    	return HashUtils.hash(new Object[]{attachedEntity, agentType});
    }
	
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Comparing classes instead of using instanceof stops a subclass instance from equalling
        // this class.
        if (getClass() != obj.getClass())
            return false;
        
        HierarchicalConfigKey key = (HierarchicalConfigKey) obj;
        // agentType is compared by reference and attachedEntity by its own equals, which is called
        // on this key's entity.
        return (this.agentType == key.agentType && this.attachedEntity.equals(key.attachedEntity));
        
    }
}
