/*
 * Tracks, by identity, up to 25 entries in total across three maps: instrumented objects, filtered
 * objects, and objects recorded with a class and method name. It also wires memory diagnostics and
 * reporting tasks to the service properties. The constructor builds the interceptor registries,
 * the memory probe and the flush task, applies the initial property values and registers for
 * changes; start() then schedules flushing and loads the reporter configuration. The static
 * registerObject and registerFilteredObject, and the instance method record, add entries only
 * while the shared counter is below the cap, and each reload subtracts the cleared map's size from
 * that counter. servicePropertyChanged routes each changed key to its loader, and SizeReportTask
 * periodically resets the counter to the sum of the three map sizes.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext2;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.EventRecorder;
import com.fenvetra.ee.agent.util.LoggerAdapter;
import com.fenvetra.ee.agent.util.MatcherRegistry;
import com.fenvetra.ee.agent.util.MethodRuleRegistry;
import com.fenvetra.ee.agent.util.ObjectMonitorTask;
import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap;
import com.fenvetra.ee.util.collections.ConcurrentReferenceMap;
import com.fenvetra.ee.util.memory.MemoryCalculatorFactory;
import com.fenvetra.ee.util.memory.MemoryEventReporter;
import com.fenvetra.ee.util.memory.MemoryInfo;
import com.fenvetra.ee.util.memory.MemoryProbe;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedFuture;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Diagnostics service that tracks a limited number of instrumented objects,
 * filtered objects and methods, and configures memory diagnostics from the
 * service properties.
 */
public class AgentDiagnosticsService implements BootService, EventRecorder {
    /**
     * Logger for this service; its name, like every text constant here, comes from
     * decodeString(decodeChars(...)).
     */
    private static final Logger logger = Logger
            .getLogger(decodeString(decodeChars("")));
    /**
     * Text placed before every tracked name
     */
    private static final String prefix = decodeString(decodeChars(""));
    /**
     * Text placed after every tracked name
     */
    private static final String suffix = decodeString(decodeChars(""));
    /**
     * Maximum number of tracked objects and methods
     */
    private static final int MAX_TRACKED = 25;
    /**
     * Default used when the configured count is missing or invalid
     */
    private static final int DEFAULT_SIZE = 10;
    /**
     * Number of entries currently tracked, compared against {@link #MAX_TRACKED}
     */
    private static AtomicInteger trackedCount = new AtomicInteger(0);
    /**
     * Tracked objects, compared by identity
     */
    private static Map<Object, String> registeredObjects = new ConcurrentReferenceMap<Object, String>(
            ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS);
    /**
     * Tracked filtered objects, compared by identity
     */
    private static Map<Object, String> filteredObjects = new ConcurrentReferenceMap<Object, String>(
            ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS);
    /**
     * Tracked methods, compared by identity
     */
    private Map<Object, String> methodNames = new ConcurrentReferenceMap<Object, String>(
            ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS);
    /**
     * Class names a filtered object must have; empty means any class
     */
    private static Set<String> includedClasses = new HashSet<String>();
    /**
     * Wrapped class names handed to the metric reporter task
     */
    private static Set<String> excludedClasses = new HashSet<String>();
    /**
     * The agent service context
     *
     * @see AgentContext
     */
    private AgentContext agentServices;
    /**
     * Service properties
     */
    private Map<String, String> config;
    /**
     * Registry built with InvokedObjectInterceptor; reportObjects clears registeredObjects and
     * then reloads this registry from the configured value.
     */
    private MatcherRegistry objectReporter;
    /**
     * Registry built with ReturnValueInterceptor; reportFilteredObjects reloads it and then clears
     * filteredObjects.
     */
    private MethodRuleRegistry classReporter;
    /**
     * Receives the agent scheduler and this service as its EventRecorder; it is configured from
     * the strings[13] property, which reportMethods reloads after clearing methodNames.
     */
    private ObjectMonitorTask sampler;
    /**
     * Periodic task given the three tracking maps, the excluded class names and the memory probe;
     * scheduleFlush schedules it from start().
     */
    private MetricReporterTask flushTask;
    /**
     * Created in the constructor but scheduled only through scheduleSampling, at the interval from
     * QueueStatsCollector.intervalSeconds.
     */
    private QueueStatsCollector sampleTask;
    /**
     * Starts from QueueStatsCollector.enabled and is rewritten when the strings[18] property
     * changes; volatile, so a written value is visible to other threads that read it.
     */
    private volatile boolean samplingEnabled;
    /**
     * Handle of the scheduled sampling task, if any
     */
    private TimedFuture sampleFuture;
    /**
     * Probe over the AgentContext2 memory source, created with the ADVANCED calculator type;
     * applyMemoryType can switch that type later.
     */
    private MemoryProbe memoryCalculator;
    /**
     * Obtained from memoryCalculator in the constructor; capacity, threshold, alert and disable
     * settings are pushed into it alongside DiagnosticsFlags.
     */
    private MemoryInfo memoryMonitor;
    /**
     * Decoded string table
     */
    private static final String strings[];

    static {
        // Built once at class load; the entries serve both as property keys for config lookups and
        // change routing, and as log message text.
        String str[] = new String[34];

        str[0] = decodeString(decodeChars(""));
        str[1] = decodeString(decodeChars(""));
        str[2] = decodeString(decodeChars(""));
        str[3] = decodeString(decodeChars(""));
        str[4] = decodeString(decodeChars(""));
        str[5] = decodeString(decodeChars(""));
        str[6] = decodeString(decodeChars(""));
        str[7] = decodeString(decodeChars(""));
        str[8] = decodeString(decodeChars(""));
        str[9] = decodeString(decodeChars(""));
        str[10] = decodeString(decodeChars(""));
        str[11] = decodeString(decodeChars(""));
        str[12] = decodeString(decodeChars(""));
        str[13] = decodeString(decodeChars(""));
        str[14] = decodeString(decodeChars(""));
        str[15] = decodeString(decodeChars(""));
        str[16] = decodeString(decodeChars(""));
        str[17] = decodeString(decodeChars(""));
        str[18] = decodeString(decodeChars(""));
        str[19] = decodeString(decodeChars(""));
        str[20] = decodeString(decodeChars(""));
        str[21] = decodeString(decodeChars(""));
        str[22] = decodeString(decodeChars(""));
        str[23] = decodeString(decodeChars(""));
        str[24] = decodeString(decodeChars(""));
        str[25] = decodeString(decodeChars(""));
        str[26] = decodeString(decodeChars(""));
        str[27] = decodeString(decodeChars(""));
        str[28] = decodeString(decodeChars(""));
        str[29] = decodeString(decodeChars(""));
        str[30] = decodeString(decodeChars(""));
        str[31] = decodeString(decodeChars(""));
        str[32] = decodeString(decodeChars(""));
        str[33] = decodeString(decodeChars(""));
        strings = str;
    }

    /**
     * Creates the service, its reporters and memory diagnostics, and registers
     * for configuration changes.
     *
     * @param agentServices The service context
     * @param serviceProps  the service properties
     */
    public AgentDiagnosticsService(AgentContext agentServices, Map<String, String> serviceProps) {
        // When the runtime flag is nonzero, AgentRuntimeFlags.counter is incremented once
        // construction finishes.
        boolean flag = AgentRuntimeFlags.flag != 0;
        samplingEnabled = QueueStatsCollector.enabled;
        this.agentServices = agentServices;
        this.config = serviceProps;
        // One EngineApi instance is shared by both registries and the sampler.
        EngineApi engineApi = (EngineApi) agentServices
                .getService(EngineApi.class);
        objectReporter = new MatcherRegistry(engineApi,
                InvokedObjectInterceptor.class);

        classReporter = new MethodRuleRegistry(engineApi,
                ReturnValueInterceptor.class);
        sampler = new ObjectMonitorTask(engineApi, agentServices.getScheduler(), this);
        // The sampler is configured before any tracking can start, from the same key that
        // reportMethods reloads on change.
        sampler.loadConfig(this.config.get(strings[13]));
        LoggerAdapter logService = new LoggerAdapter(
                Logger.getLogger(strings[26]));
        MemoryEventReporter eventReporter = new MemoryEventReporter(logService,
                agentServices.getConfiguration().getLogsDir());
        // The cast throws ClassCastException unless the context also implements AgentContext2.
        memoryCalculator = new MemoryProbe(((AgentContext2) agentServices).getMemorySource(), logService,
                MemoryCalculatorFactory.CalculatorType.ADVANCED);
        // memoryMonitor must be set here, before applyCapacity and applyThreshold below, because
        // both call into it.
        memoryMonitor = memoryCalculator.getMemoryInfo();

        /*
            Load configured diagnostic flags
         */
        DiagnosticsFlags.setFailed(Boolean.parseBoolean(this.config.get(strings[20])));
        DiagnosticsFlags.setSourceName(this.config.get(strings[19]));
        // Capacity and threshold are applied here and again each time their keys change.
        applyCapacity(this.config.get(strings[24]));
        applyThreshold(this.config.get(strings[16]));
        // The same reporter receives both status and alert events, writing through the named
        // logger into the logs directory.
        memoryMonitor.addStatusListener(eventReporter);
        memoryMonitor.addAlertListener(eventReporter);

        /*
            Create the reporting tasks
         */
        flushTask = new MetricReporterTask(agentServices, registeredObjects,
                filteredObjects, methodNames, excludedClasses, memoryCalculator);
        // Not scheduled here or in start(); it runs only after the sampling property is changed to
        // enabled.
        sampleTask = new QueueStatsCollector();

        // Loading the included classes also clears any filtered objects and lowers the counter by
        // their number.
        loadIncludedClasses(this.config.get(strings[25]));
        // These thirteen keys are exactly the ones servicePropertyChanged tests, so a newly
        // handled key must be added both here and there.
        String props[] = {strings[20],

                strings[14], strings[24],
                strings[16], strings[4],

                strings[13], strings[25],
                strings[3],

                strings[22], strings[1],
                strings[17], strings[19],
                strings[18]};
        agentServices.getConfiguration().getConfigManager()
                .registerConfigPropertyChangeListener(strings[27],
                        props, this);
        // SizeReportTask is scheduled with 60-second timing values and resets trackedCount to the
        // current total of the three map sizes.
        agentServices.getScheduler().scheduleWithDelay(new SizeReportTask(this), 60,
                60, AgentTimeUnit.SECONDS);
        if (flag) {
            AgentRuntimeFlags.counter++;
        }
    }

    /**
     * Schedules the flush task first, then loads both reporter configurations and the excluded
     * class names, and logs the failed flag and retry count; it relies on the constructor having
     * created flushTask.
     */
    public void start() {
        scheduleFlush();
        // This clears filteredObjects again, so filtered objects registered between construction
        // and start are dropped from tracking.
        reportFilteredObjects(config.get(strings[4]));
        reportObjects(config.get(strings[3]));
        loadExcludedClasses(config.get(strings[1]));

        logger.info(strings[2] + DiagnosticsFlags.isFailed() + strings[5] + DiagnosticsFlags.getRetryCount() + "");
    }

    /**
     * Replaces the class names that filtered objects must match and drops
     * the filtered objects tracked so far.
     *
     * @param classNames the configured class names
     */
    private void loadIncludedClasses(String classNames) {
        boolean flag = AgentRuntimeFlags.flag != 0;
        // Tokens are gathered into a new set first, and blank tokens are skipped, so the included
        // classes are replaced from a complete list.
        Set<String> temp = new HashSet<String>();
        if (!StringUtils.isNullOrEmpty(classNames)) {
            StringTokenizer st = new StringTokenizer(classNames, "");
            do {
                if (!st.hasMoreTokens()) break;
                String token = st.nextToken().trim();
                if (!StringUtils.isNullOrEmpty(token))
                    temp.add(token);
            } while (!flag);
        }

        // The set object itself is reused rather than replaced, so registerFilteredObject keeps
        // reading the same instance.
        includedClasses.clear();
        includedClasses.addAll(temp);
        // The counter is lowered by the number of filtered objects before they are cleared,
        // because they were accepted under the old class list; for example, 4 filtered objects
        // among 12 tracked entries leave 8.
        trackedCount.getAndAdd(filteredObjects.size() * -1);
        filteredObjects.clear();
        logger.info(strings[7] + includedClasses + strings[6]);
    }

    /**
     * Replaces the excluded class names, each wrapped by {@link #wrapName(String)}.
     *
     * @param classNames the configured class names
     */
    private void loadExcludedClasses(String classNames) {
        boolean flag = AgentRuntimeFlags.flag != 0;
        // Each token is stored wrapped, so it has the same form as the names that wrapName
        // produces for tracked objects and methods.
        Set<String> temp = new HashSet<String>();
        if (!StringUtils.isNullOrEmpty(classNames)) {
            StringTokenizer st = new StringTokenizer(classNames, "");
            do {
                if (!st.hasMoreTokens()) break;
                String token = st.nextToken().trim();
                if (!StringUtils.isNullOrEmpty(token))
                    temp.add(wrapName(token));
            } while (!flag);
        }

        // Same in-place replacement as for the included classes, applied to the set handed to the
        // flush task.
        excludedClasses.clear();
        excludedClasses.addAll(temp);
        logger.info(strings[8] + excludedClasses);
    }

    /**
     * Applies the configured capacity to the flags and the memory monitor
     *
     * @param errorLogs the configured value
     */
    private void applyCapacity(String errorLogs) {
        // 500000 is the default given to parseIntOrDefault, and the resulting number goes to both
        // DiagnosticsFlags and the monitor's capacity.
        int maxLogsToKeep = StringUtils.parseIntOrDefault(errorLogs, 500000);
        DiagnosticsFlags.setErrorCount(maxLogsToKeep);
        memoryMonitor.setCapacity(maxLogsToKeep);
    }

    /**
     * Applies the configured threshold to the flags and the memory monitor
     *
     * @param thresholdLimit the configured value
     */
    private void applyThreshold(String thresholdLimit) {
        // Same default of 500000 as applyCapacity; the result sets both the warn count and the
        // monitor threshold.
        int threshold = StringUtils.parseIntOrDefault(thresholdLimit, 500000);
        DiagnosticsFlags.setWarnCount(threshold);
        memoryMonitor.setThreshold(threshold);
    }

    /**
     * Logs, subtracts from the counter and clears the current registered objects before reloading
     * objectReporter; any exception is logged as a warning and does not reach the caller.
     */
    private void reportObjects(String classMap) {
        try {
            logger.info(strings[33] + classMap + "");
            if (registeredObjects.size() > 0) {
                logger.info(strings[32] + registeredObjects);
                trackedCount.getAndAdd(registeredObjects.size() * -1);
                registeredObjects.clear();
            }
            // If load throws, the registered objects have already been cleared.
            objectReporter.load(classMap);
        } catch (Exception e) {
            logger.warn(strings[11], e);
        }
    }

    /**
     * Tracks the object by identity while fewer than {@link #MAX_TRACKED}
     * entries are tracked.
     *
     * @param object the object to track
     */
    public static void registerObject(Object object) {
        // The identity lookup keeps the same instance from being counted twice, while distinct but
        // equal objects are tracked separately; the shared counter caps all three maps together at
        // MAX_TRACKED.
        if (registeredObjects.get(object) == null
                && trackedCount.get() < MAX_TRACKED) {
            logger.info(strings[0] + object.getClass().getName() + ""
                    + System.identityHashCode(object) + "");

            // The stored value is the wrapped simple class name; for example, an instance of
            // java.util.ArrayList maps to prefix + ArrayList + suffix.
            registeredObjects.put(object, wrapName(object.getClass().getSimpleName()));
            trackedCount.incrementAndGet();
        }
    }

    /**
     * Loads the class reporter configuration and drops the filtered objects
     * tracked so far.
     *
     * @param classMap the configured value
     */
    private void reportFilteredObjects(String classMap) {
        // Unlike reportObjects, this loads the reporter before clearing filtered objects, so a
        // failing load leaves them tracked.
        try {
            logger.info(strings[10] + classMap + "");
            classReporter.load(classMap);
            logger.info(strings[12] + filteredObjects);
            trackedCount.getAndAdd(filteredObjects.size() * -1);
            filteredObjects.clear();
        } catch (Exception e) {
            logger.warn(strings[11], e);
        }
    }

    /**
     * Tracks the object by identity if its class is included and fewer than
     * {@link #MAX_TRACKED} entries are tracked.
     *
     * @param object the object to track
     */
    public static void registerFilteredObject(Object object) {
        // An empty included set accepts every class; otherwise the full name from getName must be
        // present, so a simple class name in the configuration does not match.
        if (filteredObjects.get(object) == null
                && (includedClasses.size() == 0 || includedClasses.contains(object.getClass().getName()))
                && trackedCount.get() < MAX_TRACKED) {
            logger.info(strings[9] + object.getClass().getName()
                    + "" + System.identityHashCode(object) + "");

            filteredObjects.put(object, wrapName(object.getClass().getSimpleName()));
            trackedCount.incrementAndGet();
        }
    }

    /**
     * Logs, subtracts and clears methodNames before reloading the sampler; failures are logged at
     * info level here rather than at warn.
     */
    private void reportMethods(String value) {
        try {
            logger.info(strings[30] + value);
            logger.info(strings[31] + methodNames);
            trackedCount.getAndAdd(methodNames.size() * -1);
            methodNames.clear();
            sampler.loadConfig(value);
        } catch (Exception e) {
            logger.info(strings[29], e);
        }
    }

    /**
     * The object is the identity key, so each object keeps only the first class and method
     * recorded for it.
     */
    public void record(Object object, String className, String methodName) {
        if (methodNames.get(object) == null
                && trackedCount.get() < MAX_TRACKED) {
            logger.info(strings[28] + className
                    + "" + methodName
                    + "" + System.identityHashCode(object) + "");

            StringBuilder simpleMethodName = new StringBuilder();
            // The text after the last dot becomes the class part, so com.example.Foo with method
            // bar gives Foo.bar; a name with no dot gives lastIndexOf of -1 and keeps the whole
            // name.
            simpleMethodName
                    .append(className.substring(className.lastIndexOf('.') + 1, className.length()))
                    .append('.').append(methodName);
            methodNames.put(object, wrapName(simpleMethodName.toString()));
            trackedCount.incrementAndGet();
        }
    }

    /**
     * Wraps a name in {@link #prefix} and {@link #suffix}
     *
     * @param name the name to wrap
     * @return the wrapped name
     */
    private static String wrapName(String name) {
        StringBuilder boundary = new StringBuilder(prefix);
        boundary.append(name);
        boundary.append(suffix);
        return boundary.toString();
    }

    /**
     * Reads the retry count from strings[14], defaulting to DEFAULT_SIZE (10), and schedules
     * flushTask with 60-second timing values; it is called only from start().
     */
    private void scheduleFlush() {
        DiagnosticsFlags.setRetryCount(StringUtils.parseIntOrDefault(
                config.get(strings[14]), DEFAULT_SIZE));
        agentServices.getScheduler().scheduleWithDelay(flushTask, 60, 60, AgentTimeUnit.SECONDS);
    }

    /**
     * @see QueueStatsCollector
     */
    private void scheduleSampling() {
        // The returned handle is kept so that disabling sampling through servicePropertyChanged
        // can cancel the scheduled task.
        sampleFuture = agentServices.getScheduler().scheduleWithDelay(sampleTask, QueueStatsCollector.intervalSeconds,
                QueueStatsCollector.intervalSeconds, AgentTimeUnit.SECONDS);
    }

    /**
     * Switches the memory calculator to the named type, if it is a known one
     */
    private void applyMemoryType(String calculatorType) {
        // A null or empty value leaves the calculator and the source name unchanged.
        if (!StringUtils.isNullOrEmpty(calculatorType)) {
            try {
                // Enum valueOf is case-sensitive and throws IllegalArgumentException for unknown
                // names, so the flag and calculator change only for a valid constant name such as
                // ADVANCED.
                MemoryCalculatorFactory.CalculatorType type = MemoryCalculatorFactory.CalculatorType
                        .valueOf(calculatorType.trim());
                DiagnosticsFlags.setSourceName(calculatorType);
                memoryCalculator.setCalculatorType(type);
            } catch (IllegalArgumentException e) {
                // unknown type: keep the current calculator
            }
        }
    }

    /**
     * Applies a changed service property
     */
    public void servicePropertyChanged(String serviceName, String prop, String val) {
        // When the runtime flag is zero, each branch returns after handling its key, so one call
        // handles one property; otherwise the remaining comparisons still run.
        boolean flag = AgentRuntimeFlags.flag != 0;
        logger.info(strings[21] + serviceName + strings[23] + prop + strings[15] + val);
        // Each branch calls the same loader that the constructor or start() used for that key, so
        // a change takes effect the same way it did at startup.
        if (prop.equals(strings[20])) {
            DiagnosticsFlags.setFailed(Boolean.parseBoolean(val));
            if (!flag) return;
        }
        if (prop.equals(strings[14])) {
            DiagnosticsFlags.setRetryCount(StringUtils.parseIntOrDefault(
                    val, DEFAULT_SIZE));
            if (!flag) return;
        }
        if (prop.equals(strings[3])) {
            reportObjects(val);
            if (!flag) return;
        }
        if (prop.equals(strings[4])) {
            reportFilteredObjects(val);
            if (!flag) return;
        }
        if (prop.equals(strings[13])) {
            reportMethods(val);
            if (!flag) return;
        }
        if (prop.equals(strings[24])) {
            applyCapacity(val);
            if (!flag) return;
        }
        if (prop.equals(strings[25])) {
            loadIncludedClasses(val);
            if (!flag) return;
        }
        if (prop.equals(strings[19])) {
            applyMemoryType(val);
            if (!flag) return;
        }
        if (prop.equals(strings[16])) {
            applyThreshold(val);
            if (!flag) return;
        }
        if (prop.equals(strings[1])) {
            loadExcludedClasses(val);
            if (!flag) return;
        }
        // Alerted and disabled settings go to both DiagnosticsFlags and the memory monitor, so the
        // two stay in step.
        if (prop.equals(strings[22])) {
            DiagnosticsFlags.setAlerted(Boolean.parseBoolean(val));
            memoryMonitor.setAlerted(Boolean.parseBoolean(val));
            if (!flag) return;
        }
        if (prop.equals(strings[17])) {
            DiagnosticsFlags.setDisabled(Boolean.parseBoolean(val));
            memoryMonitor.setDisabled(Boolean.parseBoolean(val));
            if (!flag) return;
        }
        if (prop.equals(strings[18])) {
            // QueueStatsCollector.enabled is passed to getBoolean as the default.
            samplingEnabled = StringUtils.getBoolean(val,
                    QueueStatsCollector.enabled);
            if (samplingEnabled) {
                scheduleSampling();
                if (!flag) return;
            }
            // Reached when sampling is turned off; a null handle means sampling was never
            // scheduled, so there is nothing to cancel.
            if (sampleFuture != null)
                sampleFuture.cancel(false);
        }
    }

    /**
     * Package-level accessors used by SizeReportTask, which sums the three map sizes into the
     * counter.
     */
    static Map getRegisteredObjects() {
        return registeredObjects;
    }

    static Map getFilteredObjects() {
        return filteredObjects;
    }

    /**
     * methodNames belongs to each instance, so the service must be passed in.
     */
    static Map getMethodNames(AgentDiagnosticsService ads) {
        return ads.methodNames;
    }

    static AtomicInteger getTrackedCount() {
        return trackedCount;
    }

    /**
     * First step of decoding an obfuscated string constant
     */
    private static char[] decodeChars(String value) {
        // Only single-character input is changed here, with one extra XOR; input of any other
        // length passes through unchanged.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    /**
     * Second step of decoding an obfuscated string constant: XOR with a
     * repeating five-value key
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // The result is interned, so equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
