/*
 * Defines a service endpoint by a definition name, an entry point type and a match point rule,
 * with a transient slot for the rule's XML text. Constructors chain down to the three-argument
 * form, which also copies the definition name into the inherited name. toString joins the fields
 * with three static strings from TS, and deepCopy writes this object's fields into a target passed
 * in.
 */
package com.fenvetra.ee.controller.api.dto.serviceendpoint;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ASubHierarchicalConfigObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;

@DtoDescriptor(internal=true)
public class ServiceEndpointDefinition extends ASubHierarchicalConfigObject {

	@DtoMarker2
	private static final long serialVersionUID = 1L;

	@DtoMarker2
	private IMatchPointRule matchPointRule;

	@FieldOrder(2)
	private TransactionEntryPointType entryPointType;

	@FieldOrder(3)
	private String definitionName;

	/**
	 * Marked transient, so Java serialization skips it; neither the constructors nor deepCopy set
	 * it.
	 */
	@FieldOrder(4)
	private transient String matchPointRuleXml;

	public ServiceEndpointDefinition(){
		
	}
	/**
	 * Chains to the two-argument form with a null rule, which in turn chains to the full form with
	 * a null entry point type.
	 */
	public ServiceEndpointDefinition(String definitionName) {
		this(definitionName, null);
	}
	public ServiceEndpointDefinition(String definitionName, IMatchPointRule matchPointRule){
		this(definitionName, null, matchPointRule);
	}
	public ServiceEndpointDefinition(String definitionName, TransactionEntryPointType entryPointType, IMatchPointRule matchPointRule){
		this.definitionName = definitionName;
		this.entryPointType = entryPointType;
		this.matchPointRule = matchPointRule;
		// The inherited name is set only here. A later setDefinitionName changes definitionName
		// alone, so the two can drift apart.
		setName(definitionName);
	}

	public String getDefinitionName() {
		return definitionName;
	}

	public void setDefinitionName(String serviceEndpointName) {
		this.definitionName = serviceEndpointName;
	}

	public IMatchPointRule getMatchPointRule() {
		return matchPointRule;
	}

	public void setMatchPointRule(IMatchPointRule matchPointRule) {
		this.matchPointRule = matchPointRule;
	}

	public String getMatchPointRuleXml() {
		return matchPointRuleXml;
	}

	public void setMatchPointRuleXml(String matchPointRuleXml) {
		this.matchPointRuleXml = matchPointRuleXml;
	}

	public TransactionEntryPointType getEntryPointType() {
		return entryPointType;
	}

	public void setEntryPointType(TransactionEntryPointType type) {
		this.entryPointType = type;
	}

	@Override
	public String toString() {
		// The output lists the rule, the entry point type and the definition name in that order,
		// preceded by TS[0], TS[2] and TS[1] respectively, and ends with a quote and a closing
		// brace. stringCounter is raised by one only when mainCounter is nonzero.
		int stringCount = AgentRuntimeFlags.stringCounter;
		StringBuilder sb = new StringBuilder();
		sb.append(TS[0]).append(matchPointRule).append(TS[2]).append(entryPointType).append(
			TS[1]).append(definitionName).append('\'').append('}');
		if (AgentRuntimeFlags.mainCounter != 0) {
			stringCount++;
			AgentRuntimeFlags.stringCounter = stringCount;
		}
		return sb.toString();
	}
	
	public void deepCopy(ServiceEndpointDefinition entryPointDefinition){
		// Copies inherited state first, then assigns the three fields by reference, so the target
		// shares this object's match point rule; matchPointRuleXml is not copied.
		super.deepCopy(entryPointDefinition);
		entryPointDefinition.setEntryPointType(entryPointType);
		entryPointDefinition.setMatchPointRule(matchPointRule);
		entryPointDefinition.setDefinitionName(definitionName);
	}

	// Unmasks a string stored XOR-ed with a repeating five-value key.
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 116;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 83;
					break;
				default:
					key = 44;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String[] TS = { decode(""), decode(""), decode("") };
}
