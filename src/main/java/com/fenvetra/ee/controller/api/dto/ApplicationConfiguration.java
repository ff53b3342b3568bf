/*
 * Holds the configuration of one application as a mutable bean: a default SLA, default settings
 * for ordinary and background business transactions, a separate call-graph and error configuration
 * per agent language, snapshot timing, instrumentation level, end-user monitoring settings,
 * free-form properties and several on/off flags. Every field has a plain getter and setter that
 * stores or returns the reference as given, with no validation or copying. The static
 * getDefaultValue factory builds a fresh, fully populated instance by calling each related type's
 * own default factory. Two timestamps are transient, so they are not carried through default Java
 * serialization of the object.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SLA;
import com.fenvetra.ee.util.DateMath;

/**
 * Data structure that represents an application configuration.
 */
public class ApplicationConfiguration extends APersistentObject {
    /**
     * Fixed serialization id; changing it makes instances serialized under the old id fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * SLA applied to business transactions when no other is given; getDefaultValue fills it from
     * ABusinessTransactionObject.getDefaultSLA().
     */
    private SLA defaultBusinessTransactionSLA;

    /**
     * getDefaultValue fills this from BusinessTransactionConfiguration.getDefaultValue() and the
     * background field below from getDefaultBackgroundValue(), so the two start from different
     * defaults.
     */
    private BusinessTransactionConfiguration defaultTransactionConfiguration;
    private BusinessTransactionConfiguration defaultBackgroundTransactionConfiguration;

    /**
     * The unprefixed call-graph field is the one getDefaultValue fills from
     * getJavaAgentDefaultValue(); each prefixed field below gets its own language's default, and
     * none falls back to this one.
     */
    private CallGraphConfiguration callGraphConfiguration;
    private CallGraphConfiguration dotNetCallGraphConfiguration;
    private CallGraphConfiguration phpCallGraphConfiguration;
    private CallGraphConfiguration nodeJsCallGraphConfiguration;
    private CallGraphConfiguration pythonCallGraphConfiguration;
    private CallGraphConfiguration rubyCallGraphConfiguration;
    /**
     * Both snapshot values are in minutes; getDefaultValue sets this one to 30 and the evaluation
     * interval to 1.
     */
    private int snapshotQuietTimePostSLAFailureInMinutes;
    private int snapshotEvaluationIntervalInMinutes;
    /**
     * Transient, so default Java serialization skips it and a deserialized copy reads 0 until set
     * again.
     */
    private transient long lastModificationTimestamp ;
    /**
     * The unprefixed error field gets ErrorConfiguration.getDefaultValue(), while the .NET field
     * gets DotNetErrorConfiguration.getDefaultDotNetValue(); the remaining language fields each
     * use their own type's getDefaultValue().
     */
    private ErrorConfiguration errorConfig;
    private DotNetErrorConfiguration dotNetErrorConfig;
    private PhpErrorConfiguration phpErrorConfiguration;
    private NodeJsErrorConfiguration nodeJsErrorConfiguration;
    private PythonErrorConfiguration pythonErrorConfiguration;
    private RubyErrorConfiguration rubyErrorConfiguration;

    /**
     * getDefaultValue sets InstrumentationLevel.PRODUCTION; a bean built with the plain
     * constructor holds null here.
     */
    private InstrumentationLevel instrumentationLevel;
    private boolean ruleProcessingEnabled;
    private StallConfiguration stallConfig;
    private EUMConfiguration eumConfiguration;
    /**
     * getDefaultValue never sets this, so it stays null rather than an empty array until
     * setProperties is called.
     */
    private NameValuePair[] properties;
    private boolean asyncActivitySupported;
    private boolean btDiscoveryLocked;
    /**
     * Like the other boolean flags, this is false unless set; getDefaultValue sets it to false
     * explicitly.
     */
    private boolean allAgentsDisabled;
    /** The controller time at which a data gatherer was configured for this
     * application */
    private transient long dataGathererConfigTimestampMillis;

    public int getSnapshotQuietTimePostSLAFailureInMinutes() {
        return snapshotQuietTimePostSLAFailureInMinutes;
    }

    public void setSnapshotQuietTimePostSLAFailureInMinutes(int snapshotQuietTimePostSLAFailureInMinutes) {
        this.snapshotQuietTimePostSLAFailureInMinutes = snapshotQuietTimePostSLAFailureInMinutes;
    }

    public int getSnapshotEvaluationIntervalInMinutes() {
        return snapshotEvaluationIntervalInMinutes;
    }

    public void setSnapshotEvaluationIntervalInMinutes(int snapshotEvaluationIntervalInMinutes) {
        this.snapshotEvaluationIntervalInMinutes = snapshotEvaluationIntervalInMinutes;
    }

    public SLA getDefaultBusinessTransactionSLA() {
        return defaultBusinessTransactionSLA;
    }

    public void setDefaultBusinessTransactionSLA(SLA defaultBusinessTransactionSLA) {
        this.defaultBusinessTransactionSLA = defaultBusinessTransactionSLA;
    }

    public ErrorConfiguration getErrorConfig() {
        return errorConfig;
    }

    public void setErrorConfig(ErrorConfiguration errorConfig) {
        this.errorConfig = errorConfig;
    }

    public DotNetErrorConfiguration getDotNetErrorConfig() {
        return dotNetErrorConfig;
    }

    public void setDotNetErrorConfig(DotNetErrorConfiguration dotNetErrorConfig) {
        this.dotNetErrorConfig = dotNetErrorConfig;
    }

    public CallGraphConfiguration getCallGraphConfiguration() {
        return callGraphConfiguration;
    }

    public void setCallGraphConfiguration(CallGraphConfiguration callGraphConfiguration) {
        this.callGraphConfiguration = callGraphConfiguration;
    }

    public CallGraphConfiguration getDotNetCallGraphConfiguration() {
        return dotNetCallGraphConfiguration;
    }

    public void setDotNetCallGraphConfiguration(CallGraphConfiguration dotNetCallGraphConfiguration) {
        this.dotNetCallGraphConfiguration = dotNetCallGraphConfiguration;
    }

    public InstrumentationLevel getInstrumentationLevel() {
        return instrumentationLevel;
    }

    public void setInstrumentationLevel(InstrumentationLevel instrumentationLevel) {
        this.instrumentationLevel = instrumentationLevel;
    }

    /**
     * Reads the transient modification time; 0 means it was never set on this instance, for
     * example after deserialization.
     */
    public long getLastModificationTimestamp() {
        return lastModificationTimestamp;
    }

    /**
     * The parameter name differs only in letter case from the field; the value is stored
     * unchanged.
     */
    public void setLastModificationTimestamp(long lastModificationTimeStamp) {
        this.lastModificationTimestamp = lastModificationTimeStamp;
    }

    public void setRuleProcessingEnabled(boolean ruleProcessingEnabled) {
        this.ruleProcessingEnabled = ruleProcessingEnabled;
    }

    public boolean isRuleProcessingEnabled() {
        return ruleProcessingEnabled;
    }

    public BusinessTransactionConfiguration getDefaultTransactionConfiguration() {
        return defaultTransactionConfiguration;
    }

    public void setDefaultTransactionConfiguration(
            BusinessTransactionConfiguration defaultTransactionConfiguration) {
        this.defaultTransactionConfiguration = defaultTransactionConfiguration;
    }

    /**
     * @return the defaultBackgroundTransactionConfiguration
     */
    public BusinessTransactionConfiguration getDefaultBackgroundTransactionConfiguration() {
        return defaultBackgroundTransactionConfiguration;
    }

    /**
     * @param defaultBackgroundTransactionConfiguration the defaultBackgroundTransactionConfiguration to set
     */
    public void setDefaultBackgroundTransactionConfiguration(
            BusinessTransactionConfiguration defaultBackgroundTransactionConfiguration) {
        this.defaultBackgroundTransactionConfiguration = defaultBackgroundTransactionConfiguration;
    }

    /**
     * Deprecated; getDefaultValue leaves this field null, so code reading it must handle null.
     */
    @Deprecated
    public void setStallConfig(StallConfiguration stallConfig) {
        this.stallConfig = stallConfig;
    }

    /**
     * Returns null on any instance built by getDefaultValue, since that factory never sets it.
     */
    @Deprecated
    public StallConfiguration getStallConfig() {
        return stallConfig;
    }

    public EUMConfiguration getEumConfiguration() {
        return eumConfiguration;
    }

    public void setEumConfiguration(EUMConfiguration eumConfiguration) {
        this.eumConfiguration = eumConfiguration;
    }

    public CallGraphConfiguration getPhpCallGraphConfiguration() {
        return phpCallGraphConfiguration;
    }

    public void setPhpCallGraphConfiguration(CallGraphConfiguration phpCallGraphConfiguration) {
        this.phpCallGraphConfiguration = phpCallGraphConfiguration;
    }

    public PhpErrorConfiguration getPhpErrorConfiguration() {
        return phpErrorConfiguration;
    }

    public void setPhpErrorConfiguration(PhpErrorConfiguration phpErrorConfiguration) {
        this.phpErrorConfiguration = phpErrorConfiguration;
    }

    public CallGraphConfiguration getNodeJsCallGraphConfiguration() {
        return nodeJsCallGraphConfiguration;
    }

    public void setNodeJsCallGraphConfiguration(CallGraphConfiguration callGraphConfiguration) {
        this.nodeJsCallGraphConfiguration = callGraphConfiguration;
    }

    public NodeJsErrorConfiguration getNodeJsErrorConfiguration() {
        return nodeJsErrorConfiguration;
    }

    public void setNodeJsErrorConfiguration(NodeJsErrorConfiguration nodeJsErrorConfiguration) {
        this.nodeJsErrorConfiguration = nodeJsErrorConfiguration;
    }

    public CallGraphConfiguration getPythonCallGraphConfiguration() {
        return pythonCallGraphConfiguration;
    }

    public void setPythonCallGraphConfiguration(CallGraphConfiguration callGraphConfiguration) {
        this.pythonCallGraphConfiguration = callGraphConfiguration;
    }

    public CallGraphConfiguration getRubyCallGraphConfiguration() {
        return rubyCallGraphConfiguration;
    }

    public void setRubyCallGraphConfiguration(CallGraphConfiguration callGraphConfiguration) {
        this.rubyCallGraphConfiguration = callGraphConfiguration;
    }

    public PythonErrorConfiguration getPythonErrorConfiguration() {
        return pythonErrorConfiguration;
    }

    public void setPythonErrorConfiguration(PythonErrorConfiguration pythonErrorConfiguration) {
        this.pythonErrorConfiguration = pythonErrorConfiguration;
    }

    public RubyErrorConfiguration getRubyErrorConfiguration() {
        return rubyErrorConfiguration;
    }

    public void setRubyErrorConfiguration(RubyErrorConfiguration rubyErrorConfiguration) {
        this.rubyErrorConfiguration = rubyErrorConfiguration;
    }

    public long getDataGathererConfigTimestampMillis() {
        return dataGathererConfigTimestampMillis;
    }

    public void setDataGathererConfigTimestampMillis(
            long dataGathererConfigTimestampMillis) {
        this.dataGathererConfigTimestampMillis = dataGathererConfigTimestampMillis;
    }

    public boolean isBtDiscoveryLocked() {
        return btDiscoveryLocked;
    }

    public void setBtDiscoveryLocked(boolean btDiscoveryLocked) {
        this.btDiscoveryLocked = btDiscoveryLocked;
    }

    /**
     * Get the default value for the application configuration. This creates and populates a new value for each call.
     *
     * @return The default application configuration object
     */
    public static ApplicationConfiguration getDefaultValue() {
        // A new instance per call, so a caller may change the result without affecting other
        // callers.
        ApplicationConfiguration appConfig = new ApplicationConfiguration();
        // The default SLA object comes from ABusinessTransactionObject rather than from the SLA
        // type itself.
        appConfig.setDefaultBusinessTransactionSLA(ABusinessTransactionObject.getDefaultSLA());
        // Each agent language gets its own default call-graph object from a matching
        // CallGraphConfiguration factory.
        appConfig.setCallGraphConfiguration(CallGraphConfiguration.getJavaAgentDefaultValue());
        appConfig.setDotNetCallGraphConfiguration(CallGraphConfiguration.getDotNetAgentDefaultValue());
        appConfig.setPhpCallGraphConfiguration(CallGraphConfiguration.getPhpAgentDefaultValue());
        appConfig.setNodeJsCallGraphConfiguration(CallGraphConfiguration.getNodeJSAgentDefaultValue());
        appConfig.setPythonCallGraphConfiguration(CallGraphConfiguration.getPythonAgentDefaultValue());
        appConfig.setRubyCallGraphConfiguration(CallGraphConfiguration.getRubyAgentDefaultValue());
        // Snapshots are evaluated every 1 minute, and after an SLA failure snapshot taking stays
        // quiet for 30 minutes.
        appConfig.setSnapshotEvaluationIntervalInMinutes(1);
        appConfig.setSnapshotQuietTimePostSLAFailureInMinutes(30);
        appConfig.setInstrumentationLevel(InstrumentationLevel.PRODUCTION);
        // The current time is read here and again for the data-gatherer timestamp below; the two
        // separate calls can return values a few milliseconds apart.
        appConfig.setLastModificationTimestamp(DateMath.currentMillis());
        appConfig.setPhpErrorConfiguration(PhpErrorConfiguration.getDefaultValue());
        appConfig.setNodeJsErrorConfiguration(NodeJsErrorConfiguration.getDefaultValue());
        appConfig.setPythonErrorConfiguration(PythonErrorConfiguration.getDefaultValue());
        appConfig.setRubyErrorConfiguration(RubyErrorConfiguration.getDefaultValue());
        appConfig.setErrorConfig(ErrorConfiguration.getDefaultValue());
        appConfig.setDotNetErrorConfig(DotNetErrorConfiguration.getDefaultDotNetValue());
        appConfig.setDefaultBackgroundTransactionConfiguration(BusinessTransactionConfiguration.getDefaultBackgroundValue());
        appConfig.setDefaultTransactionConfiguration(BusinessTransactionConfiguration.getDefaultValue());
        // Rule processing and async activity support start enabled; a bean from the plain
        // constructor has both false.
        appConfig.setRuleProcessingEnabled(true);
        appConfig.setEumConfiguration(EUMConfiguration.getDefaultValue());
        appConfig.setAsyncActivitySupported(true);
        // Records the moment of this call as the data-gatherer configuration time; it is
        // transient, so it does not survive default serialization.
        appConfig.setDataGathererConfigTimestampMillis(DateMath.currentMillis());
        // These explicit false values match the Java field defaults, so the factory result and a
        // fresh bean agree on both flags.
        appConfig.setBtDiscoveryLocked(false);
        appConfig.setAllAgentsDisabled(false);
        return appConfig;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this configuration.
     */
    public NameValuePair[] getProperties() {
        return properties;
    }

    /**
     * Keeps the caller's array reference; later changes to that array show through getProperties.
     */
    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }

    public boolean isAsyncActivitySupported() {
        return asyncActivitySupported;
    }

    public void setAsyncActivitySupported(boolean asyncActivitySupported) {
        this.asyncActivitySupported = asyncActivitySupported;
    }

    public boolean isAllAgentsDisabled() {
        return allAgentsDisabled;
    }

    public void setAllAgentsDisabled(boolean allAgentsDisabled) {
        this.allAgentsDisabled = allAgentsDisabled;
    }

}
