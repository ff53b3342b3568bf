/*
 * Holds one custom business-transaction definition: its name, the rule that matches an entry
 * point, the entry-point type, and the entity and agent type it belongs to, plus deprecated
 * background, enabled and rule-string fields. equals and hashCode rest only on the name and the
 * match rule, so definitions that differ in any other field still compare equal. deepCopy fills an
 * instance the caller supplies, while toDTO builds a fresh one, and the two carry different sets
 * of fields. An id of -1 marks a definition as local to an agent.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;

/**
 * Business Transaction to match and entry point
 */
@DtoDescriptor(displayName = "TransactionMonitor.proto")
public class CustomMatchPointDefinition extends AAppComponentConfigObject implements SingularitySerializable {

    @DtoMarker2
    private static final long serialVersionUID = 1L;
    /**
     * The name of the business transaction
     */
    @FieldOrder(2)
    private String businessTransactionName;
    /**
     * The logic matching the entry point
     */
    @DtoMarker2
    private IMatchPointRule matchPointRule;
    /**
     * The type of the entry point
     */
    @FieldOrder(4)
    private TransactionEntryPointType entryPointType;

    /**
     * Flag to identify Background BT's for monitoring.
     */
    @FieldOrder(5)
    @Deprecated
    private boolean background;

    /**
     * Flag to identify whether the Bt is enabled or not.
     */
    @FieldOrder(6)
    @Deprecated
    private boolean enabled;

    /**
     * The Entity to which this BT belongs
     */
    @DtoMarker2
    private EntityDefinition attachedEntity;

    /**
     * The Agent Type to which this BT belongs
     */
    @DtoMarker2
    private AgentType agentType;
    
	@Deprecated
    public boolean isEnabled() {
		return enabled;
	}

	@Deprecated
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public CustomMatchPointDefinition() {
    }

    /**
     * The match rule stays null here, so under equals this definition only matches others that
     * also have no rule.
     */
    public CustomMatchPointDefinition(String businessTransactionName) {
        this.businessTransactionName = businessTransactionName;
    }

    public CustomMatchPointDefinition(String businessTransactionName, IMatchPointRule matchPointRule) {
        this.businessTransactionName = businessTransactionName;
        this.matchPointRule = matchPointRule;
    }

    public TransactionEntryPointType getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(TransactionEntryPointType entryPointType) {
        this.entryPointType = entryPointType;
    }

    /**
     * Compares only the name and the match rule. For example, two definitions both named
     * "Checkout" with equal rules are equal even if their entry-point types or agent types differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CustomMatchPointDefinition)) {
            return false;
        }
        CustomMatchPointDefinition other = (CustomMatchPointDefinition) obj;
        IMatchPointRule matchPoint = other.getMatchPointRule();
        String bTName = other.getName();
        // The name check treats null carefully: two null names count as equal, but a null name
        // never equals a non-null one.
        if (this.getName() != null) {
            if (!this.getName().equals(bTName)) {
                return false;
            }
        } else if (bTName != null) {
            return false;
        }
        // The rule check is the last step, so its result is returned directly and decides equality
        // once the names have matched.
        if (this.matchPointRule != null) {
            return this.matchPointRule.equals(matchPoint);
        } else {
            if (matchPoint != null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Hashes the same two fields that equals compares, because getName returns
     * businessTransactionName, so equal objects get equal hashes. A null field is skipped rather
     * than hashed. For example, name "Checkout" with no rule gives 37 * 17 +
     * "Checkout".hashCode(), which is 629 plus that string hash.
     */
    @Override
    public int hashCode() {
        int result = 17;
        if (this.businessTransactionName != null) {
            result = (37 * result) + this.businessTransactionName.hashCode();
        }
        if (this.matchPointRule != null) {
            result = (37 * result) + this.matchPointRule.hashCode();
        }
        return result;
    }

    /**
     * An id of -1 is the marker for an agent-local definition, and setLocalToAgent is what writes
     * it.
     */
    public boolean isLocalToAgent() {
        return getId() == -1L;
    }

    public void setLocalToAgent() {
        setId(-1L);
    }
    
    /**
     * Fills the given target rather than returning a new object. attachedEntity and agentType are
     * not set here, so the target keeps whatever values it already had for those.
     */
    public void deepCopy(CustomMatchPointDefinition deepcopy){
    	super.deepCopy(deepcopy);
    	// This runs after super.deepCopy, so it overrides whatever component id the parent copied,
    	// and the copy always ends with application component id 0.
    	deepcopy.setApplicationComponentId(0L);
        deepcopy.setEntryPointType(entryPointType);
        deepcopy.setMatchRuleString(matchRuleString);
        deepcopy.setBusinessTransactionName(businessTransactionName);
        deepcopy.setBackground(background);
        deepcopy.setEnabled(enabled);
        // The setter stores the reference as given, so the copy and the source share one match
        // rule object.
        deepcopy.setMatchPointRule(matchPointRule);
    }
    
    /**
     * Builds a new instance and carries over the application component id, unlike deepCopy. It
     * leaves background and matchRuleString at their defaults, and the id is not set here.
     */
    public CustomMatchPointDefinition toDTO() {
    	CustomMatchPointDefinition dto = new CustomMatchPointDefinition();
    	dto.setAgentType(agentType);
    	dto.setEnabled(enabled);
    	dto.setAttachedEntity(attachedEntity);
    	dto.setEntryPointType(entryPointType);
    	// setName writes businessTransactionName, so this line and the next set the same field.
    	dto.setName(this.getName());
    	dto.setBusinessTransactionName(businessTransactionName);
    	dto.setMatchPointRule(matchPointRule);
        dto.setApplicationComponentId(getApplicationComponentId());
        return dto;
    }
    
    /**
     * The match rule in string form.
     */
    @DtoMarker2
    @Deprecated
    private transient String matchRuleString;

    /**
     * Returns the transient rule string, which default Java serialization skips, so the value is
     * null after deserialization.
     */
    @Deprecated
    public String getMatchRuleAsString() {
        return matchRuleString;
    }

    @Deprecated
    public void setMatchRuleString(String matchRuleString) {
        this.matchRuleString = matchRuleString;
    }

    public String getBusinessTransactionName() {
        return this.businessTransactionName;
    }

    public void setBusinessTransactionName(String businessTransactionName) {
        this.businessTransactionName = businessTransactionName;
    }

    /**
     * Name and business transaction name are one field: setName and setBusinessTransactionName
     * overwrite each other.
     */
    @Override
    public void setName(String name) {
        this.businessTransactionName = name;
    }

    @Override
    public String getName() {
        return this.businessTransactionName;
    }

    public IMatchPointRule getMatchPointRule() {
        return this.matchPointRule;
    }

    public void setMatchPointRule(IMatchPointRule matchPointRule) {
        this.matchPointRule = matchPointRule;
    }

	@Deprecated
	public boolean isBackground() {
		return background;
	}

	@Deprecated
	public void setBackground(boolean background) {
		this.background = background;
	}
	
	public EntityDefinition getAttachedEntity() {
        return attachedEntity;
    }

    public void setAttachedEntity(EntityDefinition dtoEntity) {
        this.attachedEntity = dtoEntity;
    }

	public AgentType getAgentType() {
		return agentType;
	}

	public void setAgentType(AgentType agentType) {
		this.agentType = agentType;
	}
	
	/**
	 * Text pieces that toString places between field values. It reads them by index, not in array
	 * order.
	 */
	private static final String[] strings = {
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
		"".intern(),
};

/**
 * Joins every field, including the deprecated ones, in declaration order, with a piece from
 * strings between each. The name and the rule string are each followed by a quote, and a closing
 * brace ends the text.
 */
@Override
public String toString() {
	return strings[1].intern()
			+ this.businessTransactionName
			+ '\''
			+ strings[6].intern()
			+ this.matchPointRule + strings[3].intern()
			+ this.entryPointType + strings[7].intern()
			+ this.background + strings[0].intern()
			+ this.enabled + strings[5].intern()
			+ this.attachedEntity + strings[4].intern()
			+ this.agentType + strings[2].intern()
			+ this.matchRuleString
			+ '\''
			+ '}';
}
	
}
