/*
 * Holds one asynchronous transaction setting for an application. The config type decides which
 * other fields matter: a method definition for class and method demarcation, or the ID of a
 * pre-defined application component for the last-thread-on-tier type. deepCopy builds an
 * independent copy and carries over the type-specific fields that the type calls for.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

/**
 * A POJO defining an Asynchronous Transaction.
 * 
 */

@DtoDescriptor(protoFile = "TransactionMonitor.proto")
@DataFlag(enabled = true)
public class AsyncTransactionConfig extends AAppConfigObject implements SingularitySerializable {
	
	@DtoMarker2
	private static final long serialVersionUID = 1L;

	/**
	 * The type of the config, which defines how it is "read"
	 */
    @FieldOrder(2)
	private AsyncTransactionConfigType configType;
	
	/**
	 * The method definition that is used as the method config as an asynchronous transaction.
	 */
	@FieldOrder(3)
	private POJOMethodDefinition methodDefinition;
	
	/**
	 * The ID of a pre-defined Application Component (for configType LAST_THREAD_ON_TIER)
	 */
	@DtoMarker2	
	private long applicationComponentId;

    public AsyncTransactionConfigType getConfigType() {
        return configType;
    }

    public void setConfigType(AsyncTransactionConfigType configType) {
        this.configType = configType;
    }

    public POJOMethodDefinition getMethodDefinition() {
        return methodDefinition;
    }

    public void setMethodDefinition(POJOMethodDefinition methodDefinition) {
        this.methodDefinition = methodDefinition;
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId) {
        this.applicationComponentId = applicationComponentId;
    }
    
    /**
     * Builds a new instance and copies the inherited id, name and application ID into it, then
     * lets the config type choose which type-specific fields follow. The method definition is
     * duplicated through its own copy(), so the two objects do not share it.
     */
    public AsyncTransactionConfig deepCopy() {
    	
        AsyncTransactionConfig copy = new AsyncTransactionConfig();
        
        copy.setId(getId());
        copy.setName(getName());
        copy.setApplicationId(this.getApplicationId());
        
        AsyncTransactionConfigType configType = this.getConfigType();
        copy.setConfigType(configType);
        
        // A switch on an enum throws NullPointerException when configType is null, so the type
        // must be set before copying. LAST_THREAD_ON_TIER breaks out of the switch to copy the
        // component ID, and the default branch returns without it.
        switch (configType) {
            case CLASS_METHOD_DEMARCATION:
                POJOMethodDefinition methodDefinition = this.getMethodDefinition();
                if (null != methodDefinition) {
                    copy.setMethodDefinition(methodDefinition.copy());
                    if (AgentRuntimeFlags.controlFlag) {
                        break;
                    }
                }
                // Returning here leaves the copy's component ID at its default of zero, because
                // that ID only applies to the last-thread-on-tier type.
                return copy;
                
            case LAST_THREAD_ON_TIER:
                break;

            default:
                return copy;
        }
        
        copy.setApplicationComponentId(this.getApplicationComponentId());
        return copy;
    }
}
