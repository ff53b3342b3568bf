/*
 * Runs the agent's bytecode instrumentation engine as a boot service. It wires a log manager, an
 * instrumentation controller, a hook registry, a transaction class scanner and a class transformer
 * together, reads their settings, and answers the engine's questions about which classes and class
 * loaders to instrument. The calls must come in order: setServiceContext builds the collaborators
 * and the include and exclude matchers, configure reads descriptor properties into flags and
 * registers the transformer, start hooks up config-change listeners and runs boot components, and
 * allServicesStarted sets up tracing and the first instrumentation pass. Later property changes
 * arrive through servicePropertyChanged and overwrite the same fields that configure set. The
 * loader filter, class provider, boot class cache and async transformer are built lazily under the
 * instance lock and kept in volatile fields, so other threads see them once they are set.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.BaseMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.kernel.spi.Agent;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentConfig;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext2;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.kernel.spi.ConfigurationException;
import com.fenvetra.ee.agent.appagent.kernel.spi.KernelServices;
import com.fenvetra.ee.agent.appagent.kernel.spi.StartException;
import com.fenvetra.ee.agent.appagent.kernel.spi.StopException;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AlwaysMatchRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRegistry2;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MatchAll;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MetricSink;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.NamedMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.StatsCollector;
import com.fenvetra.ee.agent.appagent.services.jmxservice.MetricsCollector;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionClassScanner;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorStore;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.LogFileScanner;
import com.fenvetra.ee.agent.util.Logger2;
import com.fenvetra.ee.agent.util.LoggerAdapter;
import com.fenvetra.ee.agent.util.ThreadLocalRegistry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.PropertyEvaluator;
import com.fenvetra.ee.util.SystemInfo;
import com.fenvetra.ee.util.logging.LoggingFacade;
import com.fenvetra.ee.util.spi.TimedExecutor;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class BciEngineService
        implements EngineApi, BootService {
    private static final LoggingFacade logAdapter;
    private static final String logFileName;
    private static final int defaultDepth = 4;
    private static final int defaultQueueSize = 5;
    private static final String configPropertyKey;
    private static final String unusedPropertyKey;
    private static final String systemPropertyPrefix;
    private static final String disableKey;
    private static final String classPrefixPropertyKey;
    private static final String traceDisableKey;
    private static final String loaderExcludeKey;
    private static final Class<?>[] bootstrapClasses;
    /**
     * Created with the service itself, so it is never null. transform, getStartTime, removeClass
     * and isClassExcluded all delegate to it. configure calls loadConfig and start calls
     * initialize, and initialize needs the log manager that setServiceContext opens.
     */
    final private TransformationService transformationChain = new TransformationService(this);
    /**
     * Null until setServiceContext builds it. configure, servicePropertyChanged, setEnabled,
     * isEnabled and registerClassRules all dereference it, so none of them may run before the
     * service context is set.
     */
    private AgentContext hookRegistry;
    private BciTransformer classTransformer;
    private Instrumentation instrumentation;
    private DataDescriptor configData;
    private AgentContext2 serviceContext;
    private InstrumentationController instrumentController;
    /**
     * Stays null until configure runs. isStarted and isRunning read it without a null check, so
     * they throw NullPointerException if called before configure.
     */
    private PropertyEvaluator ruleEvaluator = null;
    private TransactionClassScanner transactionMonitor = null;
    private final TransactionMonitorStore transactionState = new TransactionMonitorStore();
    private boolean monitorEnabled = true;
    private boolean autoDetectEnabled = true;
    private boolean instrumentationEnabled = true;
    /**
     * Volatile because servicePropertyChanged may write it while other threads call
     * isLoaderExclusionEnabled. When the property is absent or unreadable, configure and
     * servicePropertyChanged keep the current value as the default.
     */
    private volatile boolean loaderIgnoreEnabled = true;
    /**
     * Read by getRegisteredCount. It falls back to 5 when the configured text does not parse as an
     * integer.
     */
    private int traceLevel = 5;
    /**
     * The starting log rotation limits are 20971520 bytes (20 * 1024 * 1024) per file, 5248000
     * bytes in total, and 5 files. setServiceContext pushes them into the log manager before it
     * opens.
     */
    private long maxLogFileSize = 20971520L;
    private long maxLogTotalSize = 5248000L;
    private int maxLogFileCount = 5;
    private Logger2 logManager = null;
    private LogFileScanner watchdog;
    /**
     * Built by loadPropertyMatchers, which always leaves both arrays non-null, possibly empty.
     * isExcluded reads them without locking, so a rebuild takes effect through a plain field swap.
     */
    private StringMatch[] includeMatches;
    private StringMatch[] excludeMatches;
    private volatile boolean detectionEnabled;
    private boolean startupDisabled;
    private boolean traceDisabled;
    private boolean loaderExcluded;
    /**
     * Filled on the first isExcludedClassName call and not rebuilt afterwards. System properties
     * added later with the prefix are therefore not seen.
     */
    private volatile Set<String> excludedClassNames;
    private volatile ClassTransformFilter classProvider;
    private volatile boolean detailCollection;
    private volatile BytecodeTransformer loaderFilter;
    /**
     * Caches the single system property lookup made by isLoaderPropEnabled, so the log message for
     * an enabled property is written once.
     */
    private volatile boolean loaderPropChecked;
    private volatile boolean loaderPropResult;
    private static final String loaderSystemPropertyKey;
    /**
     * Stays null until the first loader name is added, and null means no loader class is excluded.
     * Names are only ever added, never removed.
     */
    private volatile Set<String> loaderNames;
    private volatile BootClassCache bootClassCache;
    private BCIEngineInfoProvider infoProvider;
    /**
     * Holds a per-thread Boolean. purgeMetaData sets it to true, refresh sets it to false, and
     * isMetaDataReady reads it for the calling thread only.
     */
    private final ThreadLocalRegistry<Boolean> tracingFlag = new ThreadLocalRegistry<>();
    private static final Boolean trueValue;
    private static final Boolean falseValue;
    private String traceClassNames;
    private volatile Set<String> includedClassNames;
    private AgentConfig agentConfig;
    private volatile AsyncClassTransformer asyncTransformer;
    private volatile Set<String> excludedPackages;
    private volatile MetricSink metricSink;
    private volatile boolean tracingAll;
    /**
     * True when this class was defined by the bootstrap loader, since getClassLoader returns null
     * there.
     */
    private static final boolean bootstrapLoader;
    private static final String[] messages;
    static final Logger LOG;

    /**
     * The shared timed executor is passed to the second constructor, which does not keep it. The
     * executor actually used comes from the agent in setServiceContext.
     */
    public BciEngineService() {
        this(ScheduledExecutorProvider.getTimedExecutor());
    }

    public BciEngineService(TimedExecutor executor) {
    }

    /**
     * The same text serves as the owner name when start registers the two property change
     * listeners.
     */
    public String getName() {
        return messages[44];
    }

    /**
     * Despite its name, this returns true when the class matches at least one include matcher and
     * no exclude matcher. With an empty include array the result is false whatever the excludes
     * hold. When AgentRuntimeFlags.controlFlag is set, each loop checks only its first matcher.
     */
    public boolean isExcluded(String className) {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        boolean included = false;
        // Converts JVM internal names to binary names before matching, so "a/b/C" is compared as
        // "a.b.C" and one set of matchers covers both forms.
        String dottedName = className.replace('/', '.');
        StringMatch[] includes = this.includeMatches;
        int includeCount = includes.length;
        for (int index = 0; index < includeCount; index++) {
            if (includes[index].matchString(dottedName)) {
                included = true;
                if (mode == 0) break;
            }
            if (mode != 0) break;
        }
        // Exclusions are consulted only for names already included, so an exclude matcher can
        // narrow the include list but never widen it.
        if (included) {
            StringMatch[] excludes = this.excludeMatches;
            int excludeCount = excludes.length;
            for (int index = 0; index < excludeCount; index++) {
                if (excludes[index].matchString(dottedName)) {
                    included = false;
                    if (mode == 0) break;
                }
                if (mode != 0) break;
            }
            // The trace line is built only when trace logging is on, which avoids the string
            // concatenation for every class otherwise.
            if (included && LOG.isTraceEnabled()) {
                LOG.trace(messages[43] + dottedName);
            }
        }
        return included;
    }

    /**
     * Must be the first lifecycle call, because it creates everything that configure and start
     * use. The agent has to be an AgentContext2, or the cast throws ClassCastException.
     */
    public void setServiceContext(Agent agent) {
        this.serviceContext = ((AgentContext2) agent);
        this.instrumentation = this.serviceContext.getInstrumentation();
        try {
            // The size and count limits are applied before open, so the first log file already
            // obeys them.
            this.logManager = KernelServices.getInstance().createLogManager(this.serviceContext.getAgentEnvironment().getLogsDir(), logFileName);
            this.logManager.setMaxFileCount(this.maxLogFileCount);
            this.logManager.setMaxTotalSize(this.maxLogTotalSize);
            this.logManager.setMaxFileSize(this.maxLogFileSize);
            this.logManager.open();
            this.agentConfig = ((AgentContext2) agent).getAgentConfig();
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }
        this.instrumentController = new InstrumentationController(this.serviceContext, null, this.instrumentation, this);
        TimedExecutor timedExecutor = agent.getTimedExecutor();
        InstrumentationLog instrumentationLog = new InstrumentationLog(this.logManager);
        this.hookRegistry = new AgentContext(instrumentationLog, this.logManager, timedExecutor);
        this.hookRegistry.setEngineService(this);
        this.transactionMonitor = new TransactionClassScanner(this.instrumentation, this, this.transactionState);
        // The factory receives the hook registry, so the registry must exist first. The class
        // provider requested next is built from classTransformer, so it must follow this
        // assignment.
        this.classTransformer = BciEngineFactory.createInvoker(this.hookRegistry, this);
        this.classTransformer.registerHook(getClassProvider());
        this.classTransformer.registerListener(this.transactionMonitor);
        // The scanner shares the hook registry and is attached to the log manager.
        // servicePropertyChanged later resets it.
        this.watchdog = new LogFileScanner(2, 500, this.hookRegistry);
        this.logManager.setScanner(this.watchdog);
        // Runs last and depends only on system properties, so the matchers are fixed at setup and
        // are not rebuilt by configure.
        loadPropertyMatchers();
    }

    // Builds the include and exclude class name matchers from system properties with the configured prefix.
    private void loadPropertyMatchers() {
        // When AgentRuntimeFlags.controlFlag is set, only the first property entry is examined,
        // and include matchers are also added to the exclude list.
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        List<StringMatch> includes = new ArrayList<>();
        List<StringMatch> excludes = new ArrayList<>();
        // Walks a copy of the system properties, so the entries being iterated are not the live
        // system table that other threads may change.
        Properties properties = new Properties();
        properties.putAll(System.getProperties());
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            // Only keys that begin with the configured prefix and carry a non-empty value count.
            // An empty prefix turns this source of matchers off entirely.
            if (!systemPropertyPrefix.isEmpty() && key.startsWith(systemPropertyPrefix) && value.length() >= 1) {
                boolean include = true;
                // A leading marker turns the entry into an exclusion and is stripped before the
                // pattern is read.
                if (value.startsWith("")) {
                    include = false;
                    value = value.substring(1);
                }
                StringMatch match;
                // The first rule that applies wins. A whole-value wildcard gives ALWAYS_MATCH.
                // Markers at both ends with at least three characters give CONTAINS on the inner
                // text, so a five-character value keeps substring(1, 4). A leading marker alone
                // gives ENDSWITH, a trailing marker alone gives STARTSWITH, and anything else is
                // an exact EQUALS match.
                matchBlock:
                {
                    if (value.equals("")) {
                        match = StringMatch.ALWAYS_MATCH;
                        if (mode == 0) break matchBlock;
                    }
                    if (value.length() >= 3 && value.startsWith("") && value.endsWith("")) {
                        match = new StringMatch(StringMatchType.CONTAINS, value.substring(1, value.length() - 1));
                        if (mode == 0) break matchBlock;
                    }
                    if (value.startsWith("")) {
                        match = new StringMatch(StringMatchType.ENDSWITH, value.substring(1));
                        if (mode == 0) break matchBlock;
                    }
                    if (value.endsWith("")) {
                        match = new StringMatch(StringMatchType.STARTSWITH, value.substring(0, value.length() - 1));
                        if (mode == 0) break matchBlock;
                    }
                    match = new StringMatch(StringMatchType.EQUALS, value);
                }
                if (include) {
                    includes.add(match);
                    if (mode != 0) {
                        excludes.add(match);
                    }
                } else {
                    excludes.add(match);
                }
            }
            if (mode != 0) break;
        }
        // The fallback applies only when no prefixed property produced a matcher. If another
        // property's first three characters equal the expected text, ignoring case, ALWAYS_MATCH
        // makes every class count as included.
        if ((includes.size() == 0) && (excludes.size() == 0)) {
            String property = properties.getProperty(messages[41]);
            if ((property != null) && (property.length() >= 3) && (property.substring(0, 3).equalsIgnoreCase(messages[40])))
                includes.add(StringMatch.ALWAYS_MATCH);
        }
        // Replaces both arrays at once. A later call rebuilds them from scratch instead of merging
        // with the old ones.
        this.includeMatches = includes.toArray(new StringMatch[includes.size()]);
        this.excludeMatches = excludes.toArray(new StringMatch[excludes.size()]);
    }

    public void configure(DataDescriptor descriptor)
            throws ConfigurationException {
        // The service context must already be set, because this reads instrumentController and
        // hookRegistry. The three boolean switches default to true and the trace level to 5 when
        // their properties are absent.
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        this.configData = descriptor;
        // The controller is configured first, so its own settings are in place before the
        // transformer is registered with it.
        this.instrumentController.configure(descriptor);
        this.ruleEvaluator = new PropertyEvaluator(descriptor.getProperties());
        this.monitorEnabled = StringUtils.getBoolean(descriptor.getProperties().get(messages[14]), true);
        this.autoDetectEnabled = StringUtils.getBoolean(descriptor.getProperties().get(messages[2]), true);
        this.instrumentationEnabled = StringUtils.getBoolean(descriptor.getProperties().get(messages[1]), true);
        this.traceLevel = StringUtils.parseIntOrDefault(descriptor.getProperties().get(messages[3]), 5);
        // This switch is static and global, so it affects every interceptor delegator in the
        // process and not just this service.
        BaseMethodInterceptorDelegatorBoot.setUsePrivilegedAction(StringUtils.getBoolean(descriptor.getProperties().get(messages[7]), false));
        MetricsCollector metricsCollector = MetricsCollector.getInstance();
        // The metrics collector is a singleton. An absent or unparsable value keeps its current
        // enabled state and buffer size.
        metricsCollector.setEnabled(StringUtils.getBoolean(descriptor.getProperties().get(messages[9]), metricsCollector.isEnabled()));
        metricsCollector.setBufferSizeMb(StringUtils.parseIntOrDefault(descriptor.getProperties().get(messages[0]), metricsCollector.getBufferSizeMb()));
        // The filter list comes from a token property. Descriptor class filters, when present, are
        // passed to updateClassFilters again further down.
        this.hookRegistry.updateClassFilters(StringUtils.splitTokensList(descriptor.getProperties().get(messages[11])));
        // The transformer is registered with the controller unless this property is true; in that
        // case only a message is logged. When AgentRuntimeFlags.controlFlag is set, registration
        // also bumps constructedCount and logs the same message.
        if (!StringUtils.getBoolean(descriptor.getProperties().get(messages[8]), false)) {
            this.instrumentController.registerTransformer(this.classTransformer);
            if (mode != 0) {
                AgentRuntimeFlags.constructedCount += 1;
                LOG.info(messages[10]);
            }
        } else {
            LOG.info(messages[10]);
        }
        if (descriptor.getClassFilters() != null)
            this.hookRegistry.updateClassFilters(descriptor.getClassFilters());
        // The engine starts disabled unless the evaluator finds this property true.
        KernelServices.getInstance().setEngineEnabled(this.hookRegistry, this.ruleEvaluator.getBoolean(messages[6], false, logAdapter));
        // Each set is replaced only when its property is present, so values from an earlier call
        // or from servicePropertyChanged survive when the property is missing.
        String includedNames = descriptor.getProperties().get(messages[5]);
        if (includedNames != null)
            this.includedClassNames = parseClassNameSet(includedNames);
        String excludedNames = descriptor.getProperties().get(messages[4]);
        if (excludedNames != null)
            this.excludedPackages = parseClassNameSet(excludedNames);
        // These three switches come from system properties rather than the descriptor, and
        // servicePropertyChanged never touches them, so they hold for the life of the process.
        this.startupDisabled = StringUtils.getBoolean(SystemInfo.getProperty(disableKey), false);
        this.traceDisabled = StringUtils.getBoolean(SystemInfo.getProperty(traceDisableKey), false);
        this.loaderExcluded = StringUtils.getBoolean(SystemInfo.getProperty(loaderExcludeKey), false);
        this.tracingAll = StringUtils.getBoolean(descriptor.getProperties().get(messages[12]), false);
        this.loaderIgnoreEnabled = StringUtils.getBoolean(descriptor.getProperties().get(messages[13]), this.loaderIgnoreEnabled);
        // Every descriptor property whose key starts with the loader prefix adds its value to
        // loaderNames before the transformation chain loads its configuration.
        registerSystemRules(descriptor.getProperties());
        this.transformationChain.loadConfig(descriptor);
    }

    /**
     * Splits the value into names and collects them into a HashSet, so duplicates collapse to one
     * entry. It returns null when the split yields no parts, and callers store that null as is.
     * When AgentRuntimeFlags.controlFlag is set, only the first part is kept.
     */
    private Set<String> parseClassNameSet(String value) {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        Set<String> names = null;
        String[] parts = value.split("");
        if (parts.length > 0) {
            names = new HashSet<>(parts.length);
            for (String part : parts) {
                names.add(part);
                if (mode != 0) break;
            }
        }
        return names;
    }

    public void start()
            throws StartException {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        // Transaction statistics need both the context from setServiceContext and the descriptor
        // from configure, so start must follow both.
        TransactionStats.configure(this.serviceContext, this.configData);
        // Changes to any key in this array are delivered to this object's servicePropertyChanged.
        // The three keys registered next go to the transaction monitor instead.
        String[] engineProperties = {messages[14], messages[2], messages[8], messages[6], messages[11], messages[18], messages[3], messages[1], messages[9], messages[0], messages[15], messages[7], messages[20], configPropertyKey, messages[19], messages[5], messages[12], messages[13]};
        this.serviceContext.getAgentEnvironment().getConfigManager().registerConfigPropertyChangeListener(getName(), engineProperties, this);
        String[] monitorProperties = {messages[22], messages[17], messages[16]};
        this.serviceContext.getAgentEnvironment().getConfigManager().registerConfigPropertyChangeListener(getName(), monitorProperties, this.transactionMonitor);
        // Needs the log manager opened in setServiceContext and must run before any transformation
        // goes through the chain.
        this.transformationChain.initialize(this.logManager, this.serviceContext);
        // There are three outcomes. A startup-disable switch logs one message. A controller that
        // is not yet initialized runs the boot components without logging. An already initialized
        // controller logs a different message.
        if (!this.startupDisabled) {
            if (!isInitialized()) {
                initializeBootstrap();
                if (mode == 0) return;
            }
            LOG.info(messages[21]);
            if (mode == 0) return;
        }
        LOG.info(messages[23]);
    }

    public void allServicesStarted() {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        // The info provider exists only when tracing is not disabled by system property. getStats
        // and isMetaDataReady therefore see null otherwise, and isMetaDataReady then returns
        // false.
        if (!this.traceDisabled) {
            this.infoProvider = new BCIEngineInfoProvider(this, LOG);
            this.infoProvider.setDetailCollection(this.detailCollection);
            // Each name split from the trace list is registered for tracing. When
            // AgentRuntimeFlags.controlFlag is set, only the first one is.
            if (!StringUtils.isNullOrEmpty(this.traceClassNames)) {
                String[] classNames = this.traceClassNames.split("");
                int count = classNames.length;
                for (int index = 0; index < count; index++) {
                    String className = classNames[index];
                    this.infoProvider.traceFor(className);
                    if (mode != 0) break;
                }
            }
        }
        // The rule registration and class transformation pass is skipped when this class was
        // loaded by the bootstrap loader.
        if (!bootstrapLoader) {
            BciInstrumentationSetup instrumentationSetup = new BciInstrumentationSetup(this);
            instrumentationSetup.registerRules();
            instrumentationSetup.transformClasses();
        }
        // The return value is ignored; the call only makes sure the boot class cache is built once
        // all services are up.
        getDefaultMatcher();
    }

    /**
     * Re-runs the transaction monitor's start and reloads the store. Any exception is logged and
     * swallowed, so a failed reset leaves the service running.
     */
    public void reset() {
        try {
            this.transactionMonitor.onStart(this.serviceContext);
            this.transactionState.initialize(this.serviceContext);
        } catch (Exception exception) {
            LOG.error(messages[24], exception);
        }
    }

    public void stop()
            throws StopException {
        // Stopping is not supported: every call throws UnsupportedOperationException, not
        // StopException.
        throw new UnsupportedOperationException("");
    }

    public InstrumentationRegistry2 getHookRegistry() {
        return this.hookRegistry;
    }

    public BciTransformer getTransformerConfig() {
        return this.classTransformer;
    }

    public void instrumentClassResource(Class<?> type, Instrumentation instrumentation)
            throws IOException, ClassNotFoundException, UnmodifiableClassException {
        // The resource name is the internal name plus a fixed suffix, looked up through the type's
        // own loader. A type from the bootstrap loader has a null loader, and a missing resource
        // yields a null stream; either way a NullPointerException follows.
        String internalName = TypeConstants.getInstance().internalName(type);
        String resourceName = internalName + messages[46];
        readAllBytes(type.getClassLoader().getResourceAsStream(resourceName));
    }

    public boolean isActive() {
        // Returns false without scheduling anything until the controller is initialized. Otherwise
        // it hands a snapshot of every loaded class to a ClassBatchTask on the shared timed
        // executor and reports true at once, before the task runs.
        if (this.instrumentController.isInitialized()) {
            Class[] loadedClasses = this.instrumentation.getAllLoadedClasses();
            new ClassBatchTask(loadedClasses, ScheduledExecutorProvider.getTimedExecutor(), this.transactionMonitor, this, 100).schedule(0L, 5000L);
            return true;
        }
        return false;
    }

    public boolean isSupported(Class type) throws ThreadDumpException {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        // Rules whose class settings are MatchAll are skipped, and so are rules whose filter is
        // AlwaysMatchRule unless AgentRuntimeFlags.controlFlag is set. Such rules are not used to
        // decide support for a single class.
        for (InstrumentationPoint point : getHookRegistry().getTargets()) {
            InstrumentationRule rule = point.getMatcher();
            if (rule.getSettings() instanceof MatchAll
                    || rule.getFilter() instanceof AlwaysMatchRule && mode == 0) {
                continue;
            }
            ClassIdentity identity = new ClassIdentity(type.getClassLoader(), type.getName());
            // The context records the isExcluded result, that is, whether the class passes the
            // include and exclude matchers, so rule settings can take it into account.
            ClassContext context = new ClassContext(type, isExcluded(type.getName()), this);
            // A class is supported as soon as one of its declared methods, not inherited ones,
            // satisfies the rule's method matcher. Failing that, the secondary match in
            // applyMatchingRules is tried, but only for rules whose main settings matched.
            if (rule.getSettings().matches(identity, context)) {
                Method[] methods = type.getDeclaredMethods();
                int count = methods.length;
                for (int index = 0; index < count; index++) {
                    Method method = methods[index];
                    if (rule.getMatcher().matches(new MethodInfo(method)))
                        return true;
                    if (mode != 0) break;
                }
                if (applyMatchingRules(identity, context, type, rule, point))
                    return true;
            }
            if (mode != 0) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns true when the settings' secondary match accepts the class and at least one declared
     * method matches. For each matching method it asks the transaction monitor for a match rule
     * keyed by class, method name, parameter types and interceptor class, and copies the point's
     * data gatherer onto it and onto a per-method instrumentation point. The transaction monitor
     * is changed even when the caller only wanted a yes or no answer.
     */
    private boolean applyMatchingRules(ClassIdentity identity, ClassContext context, Class type, InstrumentationRule rule, InstrumentationPoint point) {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        boolean matched = false;
        if (rule.getSettings().matchesOther(identity, context)) {
            Method[] methods = type.getDeclaredMethods();
            int count = methods.length;
            for (int index = 0; index < count; index++) {
                Method method = methods[index];
                if (rule.getMatcher().matches(new MethodInfo(method))) {
                    NamedMatcher namedMatcher = new NamedMatcher(type.getName(), rule.getMatcher());
                    InstrumentationPoint methodPoint = new InstrumentationPoint(namedMatcher, point.getInterceptorClass());
                    ClassMatchRule matchRule = this.transactionMonitor.createMatchRule(type.getName(), method.getName(), method.getParameterTypes(), point.getInterceptorClass().getName());
                    methodPoint.setDataGatherer(point.getDataGatherer());
                    matchRule.setDataGatherer(point.getDataGatherer());
                    matched = true;
                }
                if (mode != 0) break;
            }
        }
        return matched;
    }

    /**
     * The overloads without a listener pass null. Every variant ends in the instrumentation
     * controller, which does the actual work.
     */
    public boolean instrumentClasses(Class<?>... classes)
            throws InstrumentationException {
        return instrumentClasses(null, classes);
    }

    public boolean instrumentClasses(ClassListener listener, Class<?>... classes)
            throws InstrumentationException {
        return this.instrumentController.instrumentClasses(listener, classes);
    }

    public boolean instrumentClassNames(String... classNames)
            throws InstrumentationException {
        return instrumentClassNames(null, classNames);
    }

    public boolean instrumentClassNames(ClassListener listener, String... classNames)
            throws InstrumentationException {
        return this.instrumentController.instrumentClassNames(listener, classNames);
    }

    /**
     * Wraps InstrumentationException in RetransformException, keeping both the message and the
     * original exception as the cause.
     */
    public boolean retransformClasses(String[] classNames) throws RetransformException {
        try {
            return instrumentClassNames(classNames);
        } catch (InstrumentationException exception) {
            throw new RetransformException(exception.getMessage(), exception);
        }
    }

    public boolean updateInstrumentation(Set<InstrumentationPoint> added, Set<InstrumentationPoint> removed, boolean force)
            throws InstrumentationException {
        return updateInstrumentation(null, added, removed, force);
    }

    public boolean updateInstrumentation(ClassListener listener, Set<InstrumentationPoint> added, Set<InstrumentationPoint> removed, boolean force)
            throws InstrumentationException {
        return this.instrumentController.updateInstrumentation(listener, added, removed, force);
    }

    /**
     * Copies the stream through a 1 KiB buffer until read returns zero or less; for example 2500
     * bytes arrive as reads of 1024, 1024 and 452, then -1 ends the loop. When
     * AgentRuntimeFlags.controlFlag is set, only the first two reads are kept.
     */
    private byte[] readAllBytes(InputStream input)
            throws IOException {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int read = input.read(buffer);
        while (read > 0) {
            output.write(buffer, 0, read);
            read = input.read(buffer);
            if (mode != 0) break;
        }
        return output.toByteArray();
    }

    /**
     * Compares the property name against each known key in turn. Normally the first match handles
     * the change and returns; when AgentRuntimeFlags.controlFlag is set, checking continues into
     * later branches.
     */
    public void servicePropertyChanged(String serviceName, String propertyName, String value) {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        LOG.info(messages[36] + propertyName + messages[34] + value);
        // Removing the transformer before adding it back keeps it registered exactly once with
        // Instrumentation. A true value removes it and stops instrumenting newly loaded classes.
        // Nothing happens when the instrumentation or the transformer is not yet set.
        if (propertyName.equals(messages[8])) {
            boolean disabled = StringUtils.getBoolean(value, false);
            if ((this.instrumentation != null) && (this.classTransformer != null)) {
                if (disabled) {
                    this.instrumentation.removeTransformer(this.classTransformer);
                    LOG.info(messages[27]);
                    if (mode != 0) {
                        this.instrumentation.removeTransformer(this.classTransformer);
                        this.instrumentation.addTransformer(this.classTransformer);
                        LOG.info(messages[31]);
                    }
                } else {
                    this.instrumentation.removeTransformer(this.classTransformer);
                    this.instrumentation.addTransformer(this.classTransformer);
                    LOG.info(messages[31]);
                }
            }
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[6])) {
            boolean disabled = StringUtils.getBoolean(value, false);
            // The parsed value goes straight to the hook registry's setEnabled. An unparsable
            // value counts as false.
            this.hookRegistry.setEnabled(disabled);
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[14])) {
            this.monitorEnabled = StringUtils.getBoolean(value, this.monitorEnabled);
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[2])) {
            this.autoDetectEnabled = StringUtils.getBoolean(value, this.autoDetectEnabled);
            if (mode == 0) return;
        }
        // Unlike the switches before it, an unparsable value here falls back to true, and an
        // unparsable trace level to 5, instead of keeping the current setting.
        if (propertyName.equals(messages[1])) {
            this.instrumentationEnabled = StringUtils.getBoolean(value, true);
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[3])) {
            this.traceLevel = StringUtils.parseIntOrDefault(value, 5);
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[11])) {
            this.hookRegistry.updateClassFilters(StringUtils.splitTokensList(value));
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[15])) {
            // New filters are added to the existing ones rather than replacing them. Classes
            // returned by the registry are instrumented right away, and a failure is reported to
            // the log instead of being thrown.
            String[] classNames = this.hookRegistry.addClassFilters(StringUtils.splitTokensList(value));
            if ((classNames != null) && (classNames.length > 0)) {
                LOG.info(messages[33] + StringUtils.joinArrayWith(classNames, messages[35]) + "");
                try {
                    instrumentClassNames(null, classNames);
                } catch (InstrumentationException exception) {
                    exception.reportFailure(LOG, getClass().getSimpleName() + messages[32]);
                }
            }
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[30])) {
            // The property defaults to true. A false value resets the watchdog with true and any
            // other value resets it with false.
            if (!StringUtils.getBoolean(value, true)) {
                this.watchdog.reset(true);
                if (mode != 0) {
                    this.watchdog.reset(false);
                }
            } else {
                this.watchdog.reset(false);
            }
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[9])) {
            MetricsCollector metricsCollector = MetricsCollector.getInstance();
            metricsCollector.setEnabled(StringUtils.getBoolean(value, metricsCollector.isEnabled()));
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[0])) {
            MetricsCollector metricsCollector = MetricsCollector.getInstance();
            metricsCollector.setBufferSizeMb(StringUtils.parseIntOrDefault(value, metricsCollector.getBufferSizeMb()));
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[7])) {
            BaseMethodInterceptorDelegatorBoot.setUsePrivilegedAction(StringUtils.getBoolean(value, false));
            if (mode == 0) return;
        }
        // The value holds up to three parts: file size in MiB, total size in MiB, and file count.
        // For example parts "10", "50" and "3" give 10485760, 52428800 and 3. The size product is
        // computed in int before widening, so a part of 2048 or more wraps around.
        if (propertyName.equals(messages[18])) {
            try {
                String[] parts = value.split("");
                if (parts.length >= 1) {
                    this.maxLogFileSize = (Integer.parseInt(parts[0].trim()) * 1024 * 1024);
                }
                if (parts.length >= 2) {
                    this.maxLogTotalSize = (Integer.parseInt(parts[1].trim()) * 1024 * 1024);
                }
                if (parts.length >= 3) {
                    this.maxLogFileCount = Integer.parseInt(parts[2].trim());
                }
                this.logManager.setMaxFileSize(this.maxLogFileSize);
                this.logManager.setMaxTotalSize(this.maxLogTotalSize);
                this.logManager.setMaxFileCount(this.maxLogFileCount);
                return;
            } catch (NumberFormatException exception) {
                LOG.error(messages[29] + exception.getMessage() + "");
                this.maxLogFileSize = 20971520L;
                this.maxLogFileCount = 5;
                this.maxLogTotalSize = 5242880L;
                if (mode == 0) return;
            }
        }
        if (propertyName.equals(messages[20])) {
            this.detectionEnabled = StringUtils.getBoolean(value, this.detectionEnabled);
            if (mode == 0) return;
        }
        // Any key starting with the loader prefix adds its value as an excluded loader class name.
        // Names are only ever added, never removed.
        if (propertyName.startsWith(messages[28])) {
            addLoaderName(value);
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[19])) {
            this.detailCollection = StringUtils.getBoolean(value, this.detailCollection);
            // The flag is stored even when no info provider exists yet, and allServicesStarted
            // copies it across when it creates one.
            if (this.infoProvider == null) return;
            this.infoProvider.setDetailCollection(this.detailCollection);
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[5])) {
            this.includedClassNames = parseClassNameSet(value);
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[4])) {
            this.excludedPackages = parseClassNameSet(value);
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[12])) {
            this.tracingAll = StringUtils.getBoolean(value, this.tracingAll);
            // Clearing the cached sink makes the next getMetricSink call build it again under the
            // new tracing setting.
            this.metricSink = null;
            if (this.tracingAll) return;
            if (mode == 0) return;
        }
        if (propertyName.equals(messages[13])) {
            this.loaderIgnoreEnabled = StringUtils.getBoolean(value, this.loaderIgnoreEnabled);
        }
    }

    /**
     * Reports the inverse of the monitor switch, so it is true only when that property was set to
     * false.
     */
    public boolean isDebugEnabled() {
        return !this.monitorEnabled;
    }

    public boolean isShutdown() {
        return !this.autoDetectEnabled;
    }

    /**
     * Both checks default to false in the evaluator, so they report true when their property is
     * absent. configure must have run first.
     */
    public boolean isStarted() {
        return !this.ruleEvaluator.getBoolean(messages[47], false, logAdapter);
    }

    public boolean isRunning() {
        return !this.ruleEvaluator.getBoolean(messages[45], false, logAdapter);
    }

    public boolean isReady() {
        return this.instrumentationEnabled;
    }

    public int getRegisteredCount() {
        return this.traceLevel;
    }

    /**
     * Only keys already in the map are updated, with the loaded class of that binary name. If
     * several loaders define the same name, the one listed last by getAllLoadedClasses wins. Keys
     * with no loaded class keep their old value.
     */
    public void registerClasses(Map<String, Class> classesByName) {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        Class[] loadedClasses = this.instrumentation.getAllLoadedClasses();
        int count = loadedClasses.length;
        for (int index = 0; index < count; index++) {
            Class loadedClass = loadedClasses[index];
            if (classesByName.containsKey(loadedClass.getName()))
                classesByName.put(loadedClass.getName(), loadedClass);
            if (mode != 0) break;
        }
    }

    public Instrumentation getInstrumentation() {
        return this.instrumentation;
    }

    /**
     * Returns every loaded class with the exact binary name, one per defining loader, or an empty
     * set when none is loaded.
     */
    public Set<Class> getClassesByName(String className) {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        Set<Class> classes = new HashSet<>();
        Class[] loadedClasses = this.instrumentation.getAllLoadedClasses();
        int count = loadedClasses.length;
        for (int index = 0; index < count; index++) {
            Class loadedClass = loadedClasses[index];
            if (className.equals(loadedClass.getName()))
                classes.add(loadedClass);
            if (mode != 0) break;
        }
        return classes;
    }

    public Logger2 getEventSink() {
        return this.logManager;
    }

    public void hotDisable() {
        BaseMethodInterceptorDelegatorBoot.disable();
    }

    public void hotEnable() {
        BaseMethodInterceptorDelegatorBoot.enable();
    }

    public TransactionClassScanner getAgentConfig() {
        return this.transactionMonitor;
    }

    public TransactionMonitorStore getTransactionMonitor() {
        return this.transactionState;
    }

    public boolean isInitialized() {
        return this.instrumentController.isInitialized();
    }

    public AgentContext2 getKernelServices() {
        return this.serviceContext;
    }

    public boolean isCustomLoaderEnabled() {
        return this.detectionEnabled;
    }

    public boolean isLoaderExclusionEnabled() {
        return this.loaderIgnoreEnabled;
    }

    /**
     * Returns false when the loader-exclusion system property is set or the class is internal to
     * the agent. Otherwise the class's loader must be non-null, the loader property must be
     * present, the loader class must be of a supported kind, and the lazily built filter must
     * accept it. Classes from the bootstrap loader therefore always give false.
     */
    public boolean isInstrumented(Class<?> type) {
        boolean instrumented = false;
        if (!this.loaderExcluded && !isInternalClass(type)) {
            ClassLoader classLoader = type.getClassLoader();
            // Makes sure loaderFilter has been created before it is read directly.
            getMethodIdentifier();
            if (classLoader != null) {
                instrumented = (this.loaderFilter != null) && (isLoaderPropEnabled()) && (ClassLoaderTypes.isSupportedLoader(classLoader.getClass())) && (this.loaderFilter.supportsLoader(classLoader));
            }
            return instrumented;
        }
        return instrumented;
    }

    /**
     * Matches classes whose names start with either of two prefixes; an empty prefix is skipped so
     * it does not match everything. A null type gives false.
     */
    public static boolean isInternalClass(Class<?> type) {
        if (type != null) {
            return (!messages[26].isEmpty() && type.getName().startsWith(messages[26])) || (!messages[25].isEmpty() && type.getName().startsWith(messages[25]));
        }
        return false;
    }

    /**
     * Double-checked lazy creation: the volatile field lets later callers skip the lock, and the
     * second check under the lock stops two threads from both building a transformer.
     */
    public BytecodeTransformer getMethodIdentifier() {
        BytecodeTransformer transformer = this.loaderFilter;
        if (transformer == null)
            synchronized (this) {
                if (this.loaderFilter == null) {
                    this.loaderFilter = BciEngineFactory.createTransformerFor(this);
                }
                transformer = this.loaderFilter;
            }
        return transformer;
    }

    /**
     * Each boot component is created through its public no-argument constructor, configured with
     * the descriptor kept by configure, then initialized with this service. A failing component is
     * logged and the next one is still tried.
     */
    private void initializeBootstrap() {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        for (Class<?> componentClass : bootstrapClasses) {
            try {
                BootServiceComponent component = (BootServiceComponent) componentClass.newInstance();
                component.configure(this.configData);
                component.initialize(this);
                LOG.info(messages[37] + component + messages[39]);
            } catch (Exception exception) {
                LOG.error(messages[38] + componentClass, exception);
            }
            if (mode != 0) break;
        }
    }

    public void registerClassRules(Class<?> type, List<InstrumentationPoint[]> rules) {
        this.hookRegistry.registerClassRules(type, rules);
    }

    /**
     * The set is built from system properties on the first call. Each property whose key starts
     * with the prefix contributes its value as a class name, and names are compared after turning
     * slashes into dots. An empty set gives false without a lookup.
     */
    public boolean isExcludedClassName(String className) {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        if (this.excludedClassNames == null) {
            Set<String> names = new HashSet<>();
            Properties properties = new Properties();
            properties.putAll(SystemInfo.getProperties());
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                if (((String) entry.getKey()).startsWith(classPrefixPropertyKey))
                    names.add((String) entry.getValue());
                if (mode != 0) break;
            }
            this.excludedClassNames = names;
        }
        if (this.excludedClassNames.size() > 0)
            return this.excludedClassNames.contains(className.replace('/', '.'));
        return false;
    }

    public byte[] transform(BciTransformer transformer, ClassLoader loader, String className, Class<?> classBeingRedefined, byte[] classBytes) {
        return this.transformationChain.transform(transformer, loader, className, classBeingRedefined, classBytes);
    }

    /**
     * Defaults to true. A class becomes unloadable only when it has a non-null loader, the loader
     * property is present, and the filter excludes that loader. Bootstrap classes are therefore
     * always loadable.
     */
    public boolean isLoadable(Class<?> type) {
        boolean loadable = true;
        ClassLoader classLoader = type.getClassLoader();
        getMethodIdentifier();
        if ((classLoader != null) && (this.loaderFilter != null)) {
            loadable = (!isLoaderPropEnabled()) || (!this.loaderFilter.isLoaderExcluded(classLoader));
        }
        return loadable;
    }

    /**
     * The property is read once and cached. With an empty key the result is false, and a positive
     * result is logged once.
     */
    public boolean isLoaderPropEnabled() {
        if (!this.loaderPropChecked) {
            this.loaderPropResult = !loaderSystemPropertyKey.isEmpty() && (System.getProperty(loaderSystemPropertyKey) != null);
            if (this.loaderPropResult) {
                LOG.info(messages[42]);
            }
            this.loaderPropChecked = true;
        }
        return this.loaderPropResult;
    }

    /**
     * Matches on the loader's class name, not on the loader instance, so every loader of a listed
     * class is excluded. A null loader or an empty list gives false.
     */
    public boolean isLoaderExcluded(ClassLoader loader) {
        boolean excluded = false;
        if ((this.loaderNames != null) && (loader != null)) {
            excluded = this.loaderNames.contains(loader.getClass().getName());
        }
        return excluded;
    }

    /**
     * The flag is handed unchanged to the hook registry, whose isEnabled then answers isEnabled
     * here.
     */
    public void setEnabled(boolean disabled) {
        this.hookRegistry.setEnabled(disabled);
    }

    public boolean isEnabled() {
        return this.hookRegistry.isEnabled();
    }

    /**
     * The unsynchronized check is the fast path; createClassProvider repeats it under the lock.
     * setServiceContext calls this right after assigning classTransformer, because the provider is
     * built from it.
     */
    public ClassTransformFilter getClassProvider() {
        if (this.classProvider == null) {
            createClassProvider();
        }
        return this.classProvider;
    }

    synchronized private ClassTransformFilter createClassProvider() {
        if (this.classProvider == null) {
            this.classProvider = BciEngineFactory.createInstrumentationHook(this.instrumentation, this.classTransformer, getEventSink(), this);
        }
        return this.classProvider;
    }

    /**
     * Reports the transformation chain's wait timeout in milliseconds.
     */
    public long getStartTime() {
        return this.transformationChain.getWaitTimeoutMillis();
    }

    /**
     * Does not unload anything; it only adds the name to the chain's exclusion list, which
     * isClassExcluded then reports.
     */
    public void removeClass(String className) {
        this.transformationChain.addExcludedClass(className);
    }

    public boolean isClassExcluded(String className) {
        return this.transformationChain.isExcluded(className);
    }

    /**
     * Null before allServicesStarted, and also after it when tracing was disabled by system
     * property.
     */
    public StatsCollector getStats() {
        return this.infoProvider;
    }

    public boolean isTransformationEnabled() {
        return this.detailCollection;
    }

    /**
     * True only when the info provider traces at least one class and the calling thread last
     * called purgeMetaData rather than refresh. A thread that called neither gets false.
     */
    public boolean isMetaDataReady() {
        boolean ready = false;
        if ((this.infoProvider != null) && (this.infoProvider.isTracingEnabledForAnyClass())) {
            Boolean flag = this.tracingFlag.get();
            ready = flag != null ? flag.booleanValue() : false;
        }
        return ready;
    }

    public void purgeMetaData() {
        this.tracingFlag.set(trueValue);
    }

    public void refresh() {
        this.tracingFlag.set(falseValue);
    }

    private void registerSystemRules(Map<String, String> properties) {
        int mode = AgentRuntimeFlags.controlFlag ? 1 : 0;
        // When AgentRuntimeFlags.controlFlag is set, only the first property entry is examined.
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.startsWith(messages[28]))
                addLoaderName(value);
            if (mode != 0) break;
        }
    }

    private void addLoaderName(String loaderName) {
        if (this.loaderNames == null) {
            this.loaderNames = new HashSet<>();
        }
        this.loaderNames.add(loaderName);
    }

    /**
     * Built lazily with double-checked locking; allServicesStarted is the first caller.
     */
    public BootClassCache getDefaultMatcher() {
        BootClassCache cache = this.bootClassCache;
        if (cache == null) {
            synchronized (this) {
                if (this.bootClassCache == null) {
                    this.bootClassCache = new BootClassCache(this.instrumentation, this);
                }
                cache = this.bootClassCache;
            }
        }
        return cache;
    }

    public Set<String> getIncludedClasses() {
        return this.includedClassNames;
    }

    public Set<String> getExcludedClasses() {
        return this.excludedPackages;
    }

    /**
     * With tracing on, the first call builds a sink over the agent config's metric registry;
     * otherwise a no-op sink is cached. For example, a no-op sink returned while tracing is off is
     * replaced once servicePropertyChanged turns tracing on, because that branch clears the cache.
     */
    public MetricSink getMetricSink() {
        if ((this.metricSink == null) && (this.tracingAll)) {
            this.metricSink = new BciEngineMetrics(this.agentConfig.getMetricRegistry());
            if (!AgentRuntimeFlags.controlFlag) return this.metricSink;
        }
        if (this.metricSink == null) this.metricSink = new NoOpMetricSink();
        return this.metricSink;
    }

    /**
     * Double-checked lazy creation; the volatile field makes a fully built transformer visible to
     * threads that skip the lock.
     */
    public AsyncClassTransformer getBciOptions() {
        if (this.asyncTransformer == null) {
            synchronized (this) {
                if (this.asyncTransformer == null) {
                    this.asyncTransformer = new AsyncClassTransformer(this);
                }
            }
        }
        return this.asyncTransformer;
    }

    private static char[] toScrambledChars(String value) {
        // Returns the characters in a fresh array that unscramble then rewrites in place; a
        // one-character input also has its single character XORed first.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '8';
        }
        return chars;
    }

    // Decodes the string constants with a repeating five-value XOR key.
    private static String unscramble(char[] chars) {
        // Each character is XORed with the key chosen by its position modulo 5, so position 7 uses
        // the third key. Interning the result lets equal strings share one instance.
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 0x7F;
                    break;
                case 1:
                    key = 'n';
                    break;
                case 2:
                    key = 'X';
                    break;
                case 3:
                    key = 0x14;
                    break;
                default:
                    key = '8';
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Fills the 48 message entries in order, so each messages index is the position of its
        // line in this sequence. LOG must exist before logAdapter, which wraps it.
        String[] texts = new String[48];
        int index = 0;
        traceDisableKey = unscramble(toScrambledChars(""));
        unusedPropertyKey = unscramble(toScrambledChars(""));
        disableKey = unscramble(toScrambledChars(""));
        loaderExcludeKey = unscramble(toScrambledChars(""));
        classPrefixPropertyKey = unscramble(toScrambledChars(""));
        logFileName = unscramble(toScrambledChars(""));
        systemPropertyPrefix = unscramble(toScrambledChars(""));
        loaderSystemPropertyKey = unscramble(toScrambledChars(""));
        configPropertyKey = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        texts[(index++)] = unscramble(toScrambledChars(""));
        messages = texts;
        LOG = Logger.getLogger(unscramble(toScrambledChars("")));
        logAdapter = new LoggerAdapter(LOG);
        // The boot component list holds one class, which initializeBootstrap instantiates and
        // initializes.
        bootstrapClasses = new Class[]{DefaultBootComponent.class};
        trueValue = Boolean.valueOf(true);
        falseValue = Boolean.valueOf(false);
        bootstrapLoader = BciEngineService.class.getClassLoader() == null;
    }
}
