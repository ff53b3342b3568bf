/*
 * Holds one match criterion for an activity: a match type, the value to match and an optional
 * payload-pointer config, with equals and a cached hashCode built over all three fields. The
 * two-argument constructor fills type and value, and the payload config is set only through its
 * setter. hashCode computes the hash on first call and then returns the stored value. The public
 * hash accessors let callers read that cache or preset it.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.util.collections.ObjectEquality;
import com.fenvetra.ee.util.collections.HashUtils;

public class ActivityPojoMatch {
	
	@DtoMarker2
	private static final long serialVersionUID = 1L;

	@DtoMarker2
	private POJOMatchType matchType;
	
	@DtoMarker2
	private String matchValue;

	@DtoMarker2
	private MethodInvocationDataGathererConfig payloadPointerConfig;
	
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
	
	public ActivityPojoMatch() {
		
	}

	/**
	 * Leaves payloadPointerConfig null; call setPayloadPointerConfig afterwards when a payload
	 * config is needed.
	 */
	public ActivityPojoMatch(POJOMatchType matchType, String matchValue) {
		super();
		this.matchType = matchType;
		this.matchValue = matchValue;
	}

	public MethodInvocationDataGathererConfig getPayloadPointerConfig() {
		return payloadPointerConfig;
	}

	public void setPayloadPointerConfig(MethodInvocationDataGathererConfig payloadPointerConfig) {
		this.payloadPointerConfig = payloadPointerConfig;
	}

	public POJOMatchType getMatchType() {
		return matchType;
	}

	public void setMatchType(POJOMatchType matchType) {
		this.matchType = matchType;
	}

	public String getMatchValue() {
		return matchValue;
	}

	public void setMatchValue(String matchValue) {
		this.matchValue = matchValue;
	}

	public int getHashValue() {
		return hashValue;
	}

	/**
	 * Together with setHashValueDetermined(true), this makes hashCode return the given value
	 * without computing it.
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
		// The hash is stored before the volatile flag is set, so a thread that sees the flag as
		// true also sees the stored hash; two threads racing here may each compute it once.
		if (!hashValueDetermined) {
			hashValue = HashUtils.hash(matchType, matchValue, payloadPointerConfig);
			hashValueDetermined = true;
		}
		return hashValue;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity short-circuits the field checks; instanceof is false for null, so equals(null)
		// returns false, and instances of subclasses pass the type check.
		boolean result = this == obj;
		if (!result && (obj instanceof ActivityPojoMatch) ) {
			ActivityPojoMatch other = (ActivityPojoMatch)obj;
			result = 
				ObjectEquality.areEqual(this.matchType, other.matchType) && 
				ObjectEquality.areEqual(this.matchValue, other.matchValue) &&
				ObjectEquality.areEqual(this.payloadPointerConfig, other.payloadPointerConfig);
		}
		return result;
	}

}
