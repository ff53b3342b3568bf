/*
 * Groups the conditions that validate an instrumentation point: an array of method-invocation
 * match conditions and an array of ActivityPojoMatch entries. equals compares the two arrays, and
 * hashCode XORs their array hashes and caches the result. Each array setter clears the cache flag,
 * so the next hashCode call recomputes from the new array.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.util.collections.ObjectEquality;
import com.fenvetra.ee.util.collections.HashUtils;

public class InstrumentationPointValidatorConfig {
	
	@DtoMarker2
	private static final long serialVersionUID = 1L;
	
	@DtoMarker2
	private MethodInvocationDataMatchCondition[] matchConditions;
	
	@DtoMarker2
	private ActivityPojoMatch[] pojoMatches;
	
	/**
	 * Cached hash code 
	 */
	@DtoMarker2
	private transient volatile int hashValue;

	/**
	 * only calculate the hash value once for each setting of the arrays
	 */
	@DtoMarker2
	private transient volatile boolean hashValueDetermined;

	public MethodInvocationDataMatchCondition[] getMatchConditions() {
		return matchConditions;
	}

	public void setMatchConditions(MethodInvocationDataMatchCondition[] matchConditions) {
		this.matchConditions = matchConditions;
		// Clearing the flag keeps the cached hash in step with the replaced array; changing an
		// element inside the current array does not pass through a setter, so the cache stays as
		// it is.
		this.hashValueDetermined = false;
	}

	public ActivityPojoMatch[] getPojoMatches() {
		return pojoMatches;
	}

	public void setPojoMatches(ActivityPojoMatch[] pojoMatches) {
		this.pojoMatches = pojoMatches;
		this.hashValueDetermined = false;
	}

	public int getHashValue() {
		return hashValue;
	}

	/**
	 * Calling this and then setHashValueDetermined(true) makes hashCode return the given value
	 * until either array setter runs.
	 */
	public void setHashValue(int hashValue) {
		this.hashValue = hashValue;
	}

	public boolean isHashValueDetermined() {
		return hashValueDetermined;
	}

	public void setHashValueDetermined(boolean hashValueDetermined) {
		this.hashValueDetermined = hashValueDetermined;
	}

	@Override
	public int hashCode() {
		if (!hashValueDetermined) {
			// hashArray is applied to each array separately and the two results are XORed.
			hashValue = HashUtils.hashArray(matchConditions) ^ HashUtils.hashArray(pojoMatches);
			hashValueDetermined = true;
		}
		return hashValue;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = this == obj;
		if (!result && (obj instanceof InstrumentationPointValidatorConfig) ) {
			InstrumentationPointValidatorConfig other = (InstrumentationPointValidatorConfig)obj;
			result = 
				ObjectEquality.areEqual(matchConditions, other.matchConditions) &&
				ObjectEquality.areEqual(pojoMatches, other.pojoMatches);
		}
		return result;
	}

	
}
