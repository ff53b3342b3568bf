package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity;

import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ASubHierarchicalConfigObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

@DtoMarker2
public class ActivityProducerConsumerConfiguration extends
		ASubHierarchicalConfigObject implements SingularitySerializable {
	
	private static final long serialVersionUID = 1L;

	@DtoMarker2
	private boolean enabled = true;

	@DtoMarker2
	private int priority;

	@DtoMarker2
	private POJOMethodDefinition instrumentationConfig;

	@DtoMarker2
	private InstrumentationPointValidatorConfig instrumentationPointValidatorConfig;
	
	@DtoMarker2
	private CorrelationConfiguration correlationConfiguration;
	
	private CorrelationConfiguration endSegmentCorrelationConfig;
	
	@DtoMarker2
	private boolean activityProducer;
	
	@DtoMarker2
	private boolean activityProcessedInLoop;
	
	@DtoMarker2
	private String activityType;
	
	@DtoMarker2
	private CustomExitPointDefinition exitPointDefinition;
	
	@Deprecated
	@DtoMarker2
	private boolean applyInstrumentationOnMethodEnd = false;
	
	@DtoMarker2
	private boolean identifyTransaction = false;
	
	@DtoMarker2
	private boolean inProcess;
	
	@DtoMarker2
	private boolean doNotResolve;
	
	@DtoMarker2
	private boolean activityDemarcator;	
	
	@DtoMarker2
	private MethodInvocationDataGathererConfig pointerToPayloadCollection;
	
	@DtoMarker2
	private boolean pojoEntry;
	
	@DtoMarker2
	private MethodInvocationDataGathererConfig[] exitIdentifiers;
	
	@DtoMarker2
	private boolean splitExit = false;
	
	@DtoMarker2
	private boolean usePayloadForExitCallNaming = false;
	
	/**
	 * Indicates that the current activity starts a multi-threaded transaction.
	 */
	@DtoMarker2
	private boolean startMultithreadedTransaction = false;
	
	/**
	 * Indicates that the current activity ends a multi-threaded transaction.
	 */
	@DtoMarker2
	private boolean endMultithreadedTransaction = false;
	
	@DtoMarker2
	private boolean onMethodEnd = false;
	
	private static final String ASYNC_TYPE = "".intern();
	
	public ActivityProducerConsumerConfiguration() {
		super();
	}
	

	/**
	 * @return the usePayloadForExitCallNaming
	 */
	public boolean isUsePayloadForExitCallNaming() {
		return usePayloadForExitCallNaming;
	}


	/**
	 * @param usePayloadForExitCallNaming the usePayloadForExitCallNaming to set
	 */
	public void setUsePayloadForExitCallNaming(boolean usePayloadForExitCallNaming) {
		this.usePayloadForExitCallNaming = usePayloadForExitCallNaming;
	}


	/**
	 * @return the exitIdentifiers
	 */
	public MethodInvocationDataGathererConfig[] getExitIdentifiers() {
		return exitIdentifiers;
	}

	/**
	 * @param exitIdentifiers the exitIdentifiers to set
	 */
	public void setExitIdentifiers(
			MethodInvocationDataGathererConfig[] exitIdentifiers) {
		this.exitIdentifiers = exitIdentifiers;
	}

	/**
	 * @return the pojoEntry
	 */
	public boolean isPojoEntry() {
		return pojoEntry;
	}

	/**
	 * @param pojoEntry the pojoEntry to set
	 */
	public void setPojoEntry(boolean pojoEntry) {
		this.pojoEntry = pojoEntry;
	}

	/**
	 * @return the pointerToPayloadCollection
	 */
	public MethodInvocationDataGathererConfig getPointerToPayloadCollection() {
		return pointerToPayloadCollection;
	}

	/**
	 * @param pointerToPayloadCollection the pointerToPayloadCollection to set
	 */
	public void setPointerToPayloadCollection(
			MethodInvocationDataGathererConfig pointerToPayloadCollection) {
		this.pointerToPayloadCollection = pointerToPayloadCollection;
	}
	
	/**
	 * @return the activityDemarcator
	 */
	public boolean isActivityDemarcator() {
		return activityDemarcator;
	}

	/**
	 * @param activityDemarcator the activityDemarcator to set
	 */
	public void setActivityDemarcator(boolean activityDemarcator) {
		this.activityDemarcator = activityDemarcator;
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
	 * @return the doNotResolve
	 */
	public boolean isDoNotResolve() {
		return doNotResolve;
	}

	/**
	 * @param doNotResolve the doNotResolve to set
	 */
	public void setDoNotResolve(boolean doNotResolve) {
		this.doNotResolve = doNotResolve;
	}

	/**
	 * @return the inProcess
	 */
	public boolean isInProcess() {
		return inProcess;
	}

	/**
	 * @param inProcess the inProcess to set
	 */
	public void setInProcess(boolean inProcess) {
		this.inProcess = inProcess;
	}

	/**
	 * @return the identifyTransaction
	 */
	public boolean isIdentifyTransaction() {
		return identifyTransaction;
	}

	/**
	 * @param identifyTransaction the identifyTransaction to set
	 */
	public void setIdentifyTransaction(boolean identifyTransaction) {
		this.identifyTransaction = identifyTransaction;
	}

	/**
	 * @return the exitPointDefinition
	 */
	public CustomExitPointDefinition getExitPointDefinition() {
		return exitPointDefinition;
	}

	/**
	 * @param exitPointDefinition the exitPointDefinition to set
	 */
	public void setExitPointDefinition(CustomExitPointDefinition exitPointDefinition) {
		this.exitPointDefinition = exitPointDefinition;
	}

	/**
	 * @return the applyInstrumentationOnMethodEnd
	 */
	public boolean isApplyInstrumentationOnMethodEnd() {
		return applyInstrumentationOnMethodEnd;
	}

	/**
	 * @param applyInstrumentationOnMethodEnd the applyInstrumentationOnMethodEnd to set
	 */
	public void setApplyInstrumentationOnMethodEnd(
			boolean applyInstrumentationOnMethodEnd) {
		this.applyInstrumentationOnMethodEnd = applyInstrumentationOnMethodEnd;
	}

	/**
	 * @return the activityType
	 */
	public String getActivityType() {
		return activityType;
	}
	
	/**
	 * @param activityType the activityType to set
	 */
	public void setActivityType(String activityType) {
		this.activityType = activityType;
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
	 * @return the correlationConfiguration
	 */
	public CorrelationConfiguration getCorrelationConfiguration() {
		return correlationConfiguration;
	}

	/**
	 * @param correlationConfiguration the correlationConfiguration to set
	 */
	public void setCorrelationConfiguration(
			CorrelationConfiguration correlationConfiguration) {
		this.correlationConfiguration = correlationConfiguration;
	}

	/**
	 * @return the activityProducer
	 */
	public boolean isActivityProducer() {
		return activityProducer;
	}
	
	/**
	 * @param activityProducer the activityProducer to set
	 */
	public void setActivityProducer(boolean activityProducer) {
		this.activityProducer = activityProducer;
	}

	/**
	 * @return the activityProcessedInLoop
	 */
	public boolean isActivityProcessedInLoop() {
		return activityProcessedInLoop;
	}

	/**
	 * @param activityProcessedInLoop the activityProcessedInLoop to set
	 */
	public void setActivityProcessedInLoop(boolean activityProcessedInLoop) {
		this.activityProcessedInLoop = activityProcessedInLoop;
	}

	/**
	 * @return whether to split the exit call into entry and exit call
	 */
	public boolean isSplitExit() {
		return splitExit;
	}
	
	/**
	 * @param splitExit set whether to split the exit call into entry and exit call
	 */
	public void setSplitExit(boolean splitExit) {
		this.splitExit = splitExit;
	}

	/**
	 * @return Whether instrumentation point starts a multithreaded transaction.
	 */
	public boolean isStartMultithreadedTransaction() {
		return startMultithreadedTransaction;
	}
	
	/**
	 * @param startMultithreadedTransaction Set whether the instrumented code starts a multithreaded transaction.
	 */
	public void setStartMultithreadedTransaction(
			boolean startMultithreadedTransaction) {
		this.startMultithreadedTransaction = startMultithreadedTransaction;
	}

	/**
	 * @return whether instrumentation marks the point when the multithreaded transaction is complete.
	 */
	public boolean isEndMultithreadedTransaction() {
		return endMultithreadedTransaction;
	}
	
	/**
	 * @param endMultithreadedTransaction whether the instrumented code ends a multithreaded transaction.
	 */
	public void setEndMultithreadedTransaction(boolean endMultithreadedTransaction) {
		this.endMultithreadedTransaction = endMultithreadedTransaction;
	}

	/**
	 * @return the onMethodEnd
	 */
	public boolean isOnMethodEnd() {
		return onMethodEnd;
	}
	
	/**
	 * @param onMethodEnd the onMethodEnd to set
	 */
	public void setOnMethodEnd(boolean onMethodEnd) {
		this.onMethodEnd = onMethodEnd;
	}

	/**
	 * @return the endSegmentCorrelationConfig
	 */
	public CorrelationConfiguration getEndSegmentCorrelationConfig() {
		return endSegmentCorrelationConfig;
	}


	/**
	 * @param endSegmentCorrelationConfig the endSegmentCorrelationConfig to set
	 */
	public void setEndSegmentCorrelationConfig(
			CorrelationConfiguration endSegmentCorrelationConfig) {
		this.endSegmentCorrelationConfig = endSegmentCorrelationConfig;
	}

	/**
	 * Checks if the current activity type is the asynchronous type.
	 */
	public boolean isAsync() {
		return activityType != null && activityType.equals(ASYNC_TYPE);
	}
}
