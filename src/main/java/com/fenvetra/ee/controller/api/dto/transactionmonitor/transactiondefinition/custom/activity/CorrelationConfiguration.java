package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.util.collections.ObjectEquality;
import com.fenvetra.ee.util.collections.HashUtils;

@DtoMarker2
public class CorrelationConfiguration extends APersistentObject implements SingularitySerializable 
{
	
	private static final long serialVersionUID = 1L;

	public static final String ACCESS_TYPE_FIELD = "".intern();
	public static final String ACCESS_TYPE_METHOD = "".intern();
	public static final String TYPE_STRING = "".intern();
	public static final String TYPE_OBJECT = "".intern();
	private transient String headerKey = CorrelationConfiguration.DEFAULT_HEADER_KEY;

	@DtoMarker2
	private boolean enabled;
	@DtoMarker2
	private int priority;
	@DtoMarker2
	private long crcAutoPurgeTimeout = -1L;
	@DtoMarker2
	private POJOMethodDefinition instrumentationConfig;
	@DtoMarker2
	private MethodInvocationDataGathererConfig payloadPointerConfig;
	
	@DtoMarker2
	private InstrumentationPointValidatorConfig instrumentationPointValidatorConfig;
	@DtoMarker2
	private String accessType;
	@DtoMarker2
	private String[] types;
	@DtoMarker2
	private transient Class[] paramClasses;
	@DtoMarker2
	private String accessMethod;
	
	@DtoMarker2
	private InstrumentationPointValidatorConfig correlationPointValidatorConfig;
	
	@DtoMarker2
	private String fieldName;
	
	@DtoMarker2
	private transient volatile int hashValue;
	
	@DtoMarker2
	private transient volatile boolean hashValueDetermined;
	
	private static final String DEFAULT_HEADER_KEY = "".intern();
	
	
	/**
	 * @return the correlationPointValidatorConfig
	 */
	public InstrumentationPointValidatorConfig getCorrelationPointValidatorConfig() {
		return correlationPointValidatorConfig;
	}
	
	/**
	 * @param correlationPointValidatorConfig the correlationPointValidatorConfig to set
	 */
	public void setCorrelationPointValidatorConfig(
			InstrumentationPointValidatorConfig correlationPointValidatorConfig) {
		this.correlationPointValidatorConfig = correlationPointValidatorConfig;
	}

	/**
	 * @return the instrumentationPointValidatorConfig
	 */
	public InstrumentationPointValidatorConfig getInstrumentationPointValidatorConfig() {
		return instrumentationPointValidatorConfig;
	}

	/**
	 * @param instrumentationPointValidatorConfig the instrumentationPointValidatorConfig to set
	 */
	public void setInstrumentationPointValidatorConfig(
			InstrumentationPointValidatorConfig instrumentationPointValidatorConfig) {
		this.instrumentationPointValidatorConfig = instrumentationPointValidatorConfig;
	}

	/**
	 * @return the paramClasses
	 */
	public Class[] getParamClasses() {
		return paramClasses;
	}

	/**
	 * @param paramClasses the paramClasses to set
	 */
	public void setParamClasses(Class[] paramClasses) {
		this.paramClasses = paramClasses;
	}

	/**
	 * @return the accessMethod
	 */
	public String getAccessMethod() {
		return accessMethod;
	}

	/**
	 * @param accessMethod the accessMethod to set
	 */
	public void setAccessMethod(String accessMethod) {
		this.accessMethod = accessMethod;
	}

	/**
	 * @return the types
	 */
	public String[] getTypes() {
		return types;
	}

	/**
	 * @param types the types to set
	 */
	public void setTypes(String[] types) {
		this.types = types;
	}

	/**
	 * @return the instrumentationConfig
	 */
	public POJOMethodDefinition getInstrumentationConfig() {
		return instrumentationConfig;
	}

	/**
	 * @param instrumentationConfig the instrumentationConfig to set
	 */
	public void setInstrumentationConfig(
			POJOMethodDefinition instrumentationConfig) {
		this.instrumentationConfig = instrumentationConfig;
	}
	
	/**
	 * @return the payloadPointerConfig
	 */
	public MethodInvocationDataGathererConfig getPayloadPointerConfig() {
		return payloadPointerConfig;
	}

	/**
	 * @param payloadPointerConfig the payloadPointerConfig to set
	 */
	public void setPayloadPointerConfig(MethodInvocationDataGathererConfig payloadPointerConfig) {
		this.payloadPointerConfig = payloadPointerConfig;
	}

	/**
	 * @return the accessType
	 */
	public String getAccessType() {
		return accessType;
	}
	/**
	 * @param accessType the accessType to set
	 */
	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}
	
	/**
	 * @return the headerKey
	 */
	public String getHeaderKey() {
		return headerKey;
	}
	
	/**
	 * @param headerKey the headerKey to set
	 */
	public void setHeaderKey(String headerKey) {
		this.headerKey = headerKey;
	}
	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	/**
	 * @return the fieldName
	 */
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @return the crcAutoPurgeTimeout
	 */
	public long getCrcAutoPurgeTimeout() {
		return crcAutoPurgeTimeout;
	}
	
	/**
	 * @param crcAutoPurgeTimeout the crcAutoPurgeTimeout to set
	 */
	public void setCrcAutoPurgeTimeout(long crcAutoPurgeTimeout) {
		this.crcAutoPurgeTimeout = crcAutoPurgeTimeout;
	}
	
	/**
	 * @return the hashValue
	 */
	public int getHashValue() {
		return hashValue;
	}
	
	/**
	 * @param hashValue the hashValue to set
	 */
	public void setHashValue(int hashValue) {
		this.hashValue = hashValue;
	}
	
	/**
	 * @return the hashValueDetermined
	 */
	public boolean isHashValueDetermined() {
		return hashValueDetermined;
	}
	
	/**
	 * @param isHashValueDetermined the hashValueDetermined to set
	 */
	public void setHashValueDetermined(boolean isHashValueDetermined) {
		this.hashValueDetermined = isHashValueDetermined;
	}
	
	public int hashCode() {
		if (!this.hashValueDetermined)
		{
			this.hashValue = HashUtils.hash(this.enabled, this.priority, this.crcAutoPurgeTimeout, this.instrumentationConfig);
			this.hashValue ^= (this.payloadPointerConfig != null) ? this.payloadPointerConfig.hashCode() : -1;
			this.hashValueDetermined = true;
		}
		return this.hashValue;
	}
	
	public boolean equals(Object obj)
	{
		boolean equals = (this == obj);
		if (!equals && obj instanceof CorrelationConfiguration)
		{
			CorrelationConfiguration otherCorrConfig = (CorrelationConfiguration) obj;
			
			equals = this.enabled == otherCorrConfig.enabled && this.priority == otherCorrConfig.priority && this.crcAutoPurgeTimeout == otherCorrConfig.crcAutoPurgeTimeout
					&&
					ObjectEquality.isEqual(this.instrumentationConfig, otherCorrConfig.instrumentationConfig) && ObjectEquality.isEqual(this.payloadPointerConfig, otherCorrConfig.payloadPointerConfig);
		}
		
		return equals;
	}
	
}
