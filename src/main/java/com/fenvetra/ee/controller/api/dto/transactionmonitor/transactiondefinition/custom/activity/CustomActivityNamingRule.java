/*
 * Describes one custom activity naming rule: a priority, a payload-pointer config and four
 * StringMatch arrays for included and excluded packages and names. Rules sort by ascending
 * priority through compareTo, while equals and hashCode also take in the payload config and the
 * four arrays. The transient defaultRule flag plays no part in ordering, equality or hashing, so
 * two rules that differ only in that flag are equal. The hash is computed on first call and then
 * reused.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ASubHierarchicalConfigObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.util.collections.ObjectEquality;
import com.fenvetra.ee.util.collections.HashUtils;

@DtoMarker2
public class CustomActivityNamingRule extends ASubHierarchicalConfigObject implements Comparable<CustomActivityNamingRule> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Priority of this naming rule. Rules are ordered by ascending priority.
	 */
	@DtoMarker2
	private int priority;
	
	@DtoMarker2
	private MethodInvocationDataGathererConfig payloadPointerConfig;

	@DtoMarker2
	private StringMatch includePackagesConfig[];
	
	@DtoMarker2
	private StringMatch excludePackagesConfig[];
	
	@DtoMarker2
	private StringMatch includeNames[];

	@DtoMarker2
	private StringMatch excludeNames[];
	
	/**
	 * Cached hash code 
	 */
	@DtoMarker2
	private transient volatile int hashValue;

	/**
	 * only calculate the hash value once
	 */
	@DtoMarker2
	private transient volatile boolean hashValueDetermined;

	/**
	 * marks the default naming rule
	 */
	@DtoMarker2
	private transient volatile boolean defaultRule;
	
	public MethodInvocationDataGathererConfig getPayloadPointerConfig() {
		return payloadPointerConfig;
	}

	public void setPayloadPointerConfig(MethodInvocationDataGathererConfig payloadPointerConfig) {
		this.payloadPointerConfig = payloadPointerConfig;
	}

	public StringMatch[] getIncludePackagesConfig() {
		return includePackagesConfig;
	}

	public void setIncludePackagesConfig(StringMatch[] includePackagesConfig) {
		this.includePackagesConfig = includePackagesConfig;
	}

	public StringMatch[] getExcludePackagesConfig() {
		return excludePackagesConfig;
	}

	public void setExcludePackagesConfig(StringMatch[] excludePackagesConfig) {
		this.excludePackagesConfig = excludePackagesConfig;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public StringMatch[] getIncludeNames() {
		return includeNames;
	}

	public void setIncludeNames(StringMatch[] includeNames) {
		this.includeNames = includeNames;
	}

	public StringMatch[] getExcludeNames() {
		return excludeNames;
	}

	public void setExcludeNames(StringMatch[] excludeNames) {
		this.excludeNames = excludeNames;
	}

	/**
	 * order naming rules by priority ascending
	 */
	public int compareTo(CustomActivityNamingRule o) {
		// A null argument yields -1, which places this rule before it in a sort.
		if (o == null) {
			return -1;
		}
		// Returns the priority difference: priorities 3 and 5 give -2, so the rule with 3 comes
		// first. Equal priorities give 0 even for rules that equals treats as different, so a
		// sorted set keyed on this ordering would keep only one of them.
		return this.getPriority() - o.getPriority();
	}

	public boolean isDefaultRule() {
		return defaultRule;
	}

	public void setDefaultRule(boolean defaultRule) {
		this.defaultRule = defaultRule;
	}

	@Override
	public int hashCode() {
		// Combines the priority and payload hash with each array's hash by XOR. Because XOR
		// ignores order, swapping for example the include and exclude name arrays leaves the hash
		// unchanged, while equals still tells the two rules apart.
		if (!hashValueDetermined) {
			hashValue =  
				HashUtils.hash(priority, payloadPointerConfig) ^
				HashUtils.hashArray(includePackagesConfig) ^
				HashUtils.hashArray(excludePackagesConfig) ^
				HashUtils.hashArray(includeNames) ^
				HashUtils.hashArray(excludeNames) ;
			// Set only after hashValue is stored, so a reader that sees true through the volatile
			// flag also sees the finished hash.
			hashValueDetermined = true;
		}
		return hashValue;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = this == obj;
		if (!result && (obj instanceof CustomActivityNamingRule) ) {
			CustomActivityNamingRule other = (CustomActivityNamingRule)obj;
			// The primitive priority is compared with == and the reference fields through
			// ObjectEquality, and the && chain stops at the first mismatch.
			result =
				priority == other.priority &&
				ObjectEquality.areEqual(payloadPointerConfig, other.payloadPointerConfig) &&
				ObjectEquality.areEqual(includePackagesConfig, other.includePackagesConfig) &&
				ObjectEquality.areEqual(excludePackagesConfig, other.excludePackagesConfig) &&
				ObjectEquality.areEqual(includeNames, other.includeNames) &&
				ObjectEquality.areEqual(excludeNames, other.excludeNames);
		}
		return result;
	}

}
