/*
 * Boots the agent from premain or agentmain: parses the option string, sets up file logging,
 * installs the boot-path registries and delegators, loads the configuration channel, then starts
 * the services in a fixed order. start() creates the agent at most once and keeps
 * AgentEntryPoint's in-premain flag set while it runs. Each service start is wrapped so a failure
 * is logged and the rest still start; the transaction monitor, the rule and the final
 * instrumentation step use the bytecode engine only if it started. Each service's configuration is
 * the channel's with the leftover options laid over it.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.AgentEntryPoint;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.BaseMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.EUMMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.EUMMethodInterceptorDelegatorImpl;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastMethodInterceptorDelegatorImpl;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.HotspotInterceptorDelegatorImpl;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.InterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.MethodInterceptorDelegatorFactoryImpl;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.kernel.spi.IKernel;
import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgentCore;
import com.fenvetra.ee.agent.appagent.kernel.spi.KernelContext;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataSet;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.AgentDiagnosticsService;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.InvokedObjectInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.jmxservice.JmxServiceImpl;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitor;
import com.fenvetra.ee.agent.commonservices.EventBatch;
import com.fenvetra.ee.agent.commonservices.EventService;
import com.fenvetra.ee.agent.commonservices.EventSink;
import com.fenvetra.ee.agent.commonservices.FlushPolicy;
import com.fenvetra.ee.agent.commonservices.TimeAdjustment;
import com.fenvetra.ee.agent.commonservices.TimeSource;
import com.fenvetra.ee.agent.util.MethodRuleRegistry;
import com.fenvetra.ee.util.DateMath;
import com.fenvetra.util.org.apache.log4j.FileAppender;
import com.fenvetra.util.org.apache.log4j.Logger;
import com.fenvetra.util.org.apache.log4j.PatternLayout;
import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The premain class: sets up the boot path (registries and delegators), registers itself and the
 * service provider with JavaAgentBootExtension, and starts the agent's services.
 * Options: -javaagent:agent.jar=key=value,... ; "logs" names the log directory, "channel" the
 * configuration channel's class (default: the controller stand-in under stubs/), "rule" the methods to
 * instrument as class#method,class#method (their calls go to InvokedObjectInterceptor), the rest are laid
 * over every service's configuration.
 */
public class JavaAgent implements JavaAgentCore, IKernel {
    /**
     * Created by name through newInstance when no "channel" option is given, so the class needs an
     * accessible no-argument constructor.
     */
    private static final String DEFAULT_CHANNEL = "com.fenvetra.ee.agent.appagent.stubs.StubConfigurationChannel";
    /**
     * Created by name the same way and cast to EventService.Sender.
     */
    private static final String EVENT_SENDER = "com.fenvetra.ee.agent.appagent.stubs.StubEventSender";
    /**
     * Flush every 60000 ms, one minute; a batch older than 15 * 60000 = 900000 ms, fifteen
     * minutes, counts as expired.
     */
    private static final long EVENT_FLUSH_MILLIS = 60000L, EVENT_EXPIRY_MILLIS = 15 * 60000L;
    /**
     * Set once by start while holding the class lock; later start calls return this instance.
     */
    private static volatile JavaAgent agent;
    private final String installDir;
    private final String logDir;
    private final Map<String, String> options;
    /**
     * The raw "rule" option, removed from options so it is not laid over service configurations;
     * null when absent.
     */
    private final String rule;
    private final IConfigurationChannel channel;
    private final IConfigManager configManager;
    private final KernelServiceProvider provider;
    private final KernelAgentContext context;
    /**
     * Set only after startServices has tried every service, including when some failed.
     */
    private volatile boolean initialized;

    public static void premain(String args, Instrumentation inst) {
        // atJvmInit true: the in-premain flag is set during start-up.
        start(args, inst, true);
    }

    public static void agentmain(String args, Instrumentation inst) {
        // Attached at runtime: atJvmInit false, so the in-premain flag stays false.
        start(args, inst, false);
    }

    /** Starts the agent once; what premain and agentmain call. */
    public static synchronized JavaAgent start(String args, Instrumentation inst, boolean atJvmInit) {
        // Later calls ignore their arguments and return the existing agent. If the constructor
        // throws, agent stays null and a later call tries again; the finally clears the in-premain
        // flag in every case.
        if (agent == null) {
            AgentEntryPoint.setInPreMain(atJvmInit);
            try {
                agent = new JavaAgent(args, inst, atJvmInit);
                agent.startServices(inst);
            } finally {
                AgentEntryPoint.setInPreMain(false);
            }
        }
        return agent;
    }

    private JavaAgent(String args, Instrumentation inst, boolean atJvmInit) {
        // Recorded on AgentEntryPoint, where boot-path code reads it.
        AgentEntryPoint.reTransformSupported = inst.isRetransformClassesSupported();
        // After "logs", "channel" and "rule" are removed below, what remains is laid over every
        // service's configuration.
        options = parseOptions(args);
        // The install directory is the parent of the jar holding this class, e.g.
        // /opt/agent/agent.jar gives /opt/agent and the default log directory /opt/agent/logs.
        URL location = JavaAgent.class.getProtectionDomain().getCodeSource().getLocation();
        File jar;
        try {
            jar = new File(location.toURI());
        } catch (URISyntaxException e) {
            jar = new File(location.getPath());
        }
        installDir = jar.getParentFile().getAbsolutePath();
        // A "logs" option wins over the default directory.
        logDir = options.containsKey("logs") ? options.remove("logs") : new File(installDir, "logs").getAbsolutePath();
        String channel = options.remove("channel");
        rule = options.remove("rule");
        new File(logDir).mkdirs();
        Logger root = Logger.getRootLogger();
        // The file appender is added only when the root logger has none, so an existing setup of
        // this log4j copy is kept; an agent.log that cannot be opened ends the start with
        // IllegalStateException.
        if (!root.getAllAppenders().hasMoreElements()) {
            try {
                root.addAppender(new FileAppender(new PatternLayout("%d %-5p [%t] %c{1} - %m%n"), new File(logDir, "agent.log").getPath()));
            } catch (IOException e) {
                throw new IllegalStateException("cannot write the agent log in " + logDir, e);
            }
        }
        // the boot path: registries first, since the fast delegator takes its registry when it is created
        InterceptorClassRegistryBoot.setRegisteredImplementation(new InterceptorClassRegistry());
        FastInterceptorClassRegistryBoot.setRegisteredImplementation(new FastInterceptorClassRegistry());
        // Registered before the hotspot delegator: fastDelegator returns the first
        // IFastMethodInterceptorDelegator in the list, and safeError reports through the first
        // registered delegator.
        BaseMethodInterceptorDelegatorBoot.register(new FastMethodInterceptorDelegatorImpl());
        BaseMethodInterceptorDelegatorBoot.register(new HotspotInterceptorDelegatorImpl());
        // Until the factory is set, onMethodBegin and onMethodEnd for non-fast interceptors find
        // no delegator and do nothing.
        BaseMethodInterceptorDelegatorBoot.setFactory(new MethodInterceptorDelegatorFactoryImpl());
        EUMMethodInterceptorDelegatorBoot.setRegisteredImplementation(new EUMMethodInterceptorDelegatorImpl());
        // A channel class that cannot be created stops the start with IllegalStateException.
        this.channel = (IConfigurationChannel) newInstance(channel != null ? channel : DEFAULT_CHANNEL);
        configManager = new ConfigManager(this.channel);
        provider = new KernelServiceProvider(atJvmInit);
        context = new KernelAgentContext(inst, installDir, logDir, configManager);
        KernelContext.setInstance(new KernelContext(context, installDir));
        // Done last, so the boot extension only ever sees a fully built agent and provider.
        AgentBootExtension ext = JavaAgentBootExtension.getInstance();
        ext.setJavaAgent(this);
        ext.setBootServiceProvider(provider);
    }

    /**
     * Order matters: the transaction monitor needs the engine, the engine's instrumentation step
     * runs after every other service, and initialized and the provider's registered flag are set
     * only at the end.
     */
    private void startServices(Instrumentation inst) {
        Logger log = Logger.getLogger(JavaAgent.class);
        log.info("agent starting in " + installDir + ", logs in " + logDir);
        JmxServiceImpl jmx = new JmxServiceImpl();
        if (startService(log, jmx.getName(), () -> {
            jmx.setServiceContext(context);
            jmx.configure(configFor(jmx.getName()));
            jmx.start();
        })) provider.register(jmx.getName(), jmx);
        BciEngineService bci = new BciEngineService();
        // bciStarted decides engine registration, the engine handed to the transaction monitor and
        // whether the instrumentation step runs.
        boolean bciStarted = startService(log, "bciengine", () -> {
            bci.setServiceContext(context);
            bci.configure(configFor("bciengine"));
            bci.start();
        });
        if (bciStarted) {
            provider.register("bciengine", bci);
            context.addService(EngineApi.class, bci);
        }
        TransactionMonitor tm = new TransactionMonitor(context.getAgentId(), "transactionmonitor", context, channel);
        if (startService(log, "transactionmonitor", () -> {
            tm.init(configFor("transactionmonitor"), configManager);
            // Without a started engine the monitor gets null in its place.
            tm.start(bciStarted ? bci : null, null);
        })) provider.setTransactionMonitor(tm);
        TimeSource time = new TimeSource() { // no controller to synchronise the clock with: no offset
            public long toAdjustedTime(long millis) { return millis; }
            public boolean isSynchronized() { return false; }
            public TimeAdjustment getAdjustment() { return new TimeAdjustment(); }
        };
        FlushPolicy flushPolicy = new FlushPolicy() {
            // A batch dated 16 minutes ago is 960000 ms old, more than 900000, so it is expired;
            // the backlog never counts as full.
            public boolean isExpired(EventBatch batch) { return DateMath.currentMillis() - batch.getDate().getTime() > EVENT_EXPIRY_MILLIS; }
            public boolean isBacklogFull() { return false; }
        };
        EventService events = new EventService("events", time, flushPolicy, (EventService.Sender) newInstance(EVENT_SENDER));
        // The event service is offered as EventSink only when its flush loop started.
        if (startService(log, "events", () -> events.start(EVENT_FLUSH_MILLIS))) context.addService(EventSink.class, events);
        // Started with its own properties but not registered with the provider or the context.
        startService(log, "agentdiagnostics", () -> new AgentDiagnosticsService(context, configFor("agentdiagnostics").getProperties()).start());
        // Runs after every other service has had its start attempt.
        jmx.allServicesStarted();
        if (bciStarted) startService(log, "bciengine instrumentation", () -> {
            bci.allServicesStarted();
            bci.reset();
            bci.isActive(); // with its transformer registered, schedules the batch retransform of the classes loaded so far
            // Rule methods are bound to InvokedObjectInterceptor only after reset, so the rule's
            // instrumentation comes after the engine's reset.
            if (rule != null) new MethodRuleRegistry(bci, InvokedObjectInterceptor.class).load(rule);
        });
        initialized = true;
        provider.setRegistered(true);
        log.info("agent started");
    }

    /**
     * Catches any Throwable, errors included, so one failing service is logged and does not stop
     * the others; returns whether the start went through.
     */
    private static boolean startService(Logger log, String name, Starter starter) {
        try {
            starter.start();
            log.info("service started: " + name);
            return true;
        } catch (Throwable t) {
            log.error("service failed to start: " + name, t);
            return false;
        }
    }

    /**
     * Like Runnable, but its body may throw checked exceptions such as those from configure or
     * start.
     */
    private interface Starter {
        void start() throws Exception;
    }

    /**
     * Any reflective failure, a missing class or constructor included, becomes an
     * IllegalStateException naming the class.
     */
    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    /** The service's configuration from the configuration channel, with the agent's options laid over it. */
    ServiceConfig configFor(String serviceName) {
        return configFor(configManager, serviceName, options);
    }

    /**
     * Channel properties go in first and options second, so an option wins over a channel property
     * with the same key, e.g. channel key=1 and option key=2 gives key=2. Class filters are null
     * when the channel has no data set for the service.
     */
    static ServiceConfig configFor(IConfigManager configManager, String serviceName, Map<String, String> options) {
        Map<String, String> props = new HashMap<>();
        DataSet ds = configManager.getServiceConfig(serviceName);
        if (ds != null && ds.getDescriptor().getProperties() != null) props.putAll(ds.getDescriptor().getProperties());
        props.putAll(options);
        return new ServiceConfig(serviceName, "agent", props, ds == null ? null : ds.getDescriptor().getClassFilters());
    }

    /**
     * Splits on commas; a part with '=' after at least one character starts a new key, a part
     * without one is appended to the previous key's value. E.g. "logs=/tmp/l,rule=a#x,b#y" gives
     * logs=/tmp/l and rule=a#x,b#y. Keys and values are trimmed, a repeated key keeps its last
     * value, a part before any key is dropped, and null gives an empty map.
     */
    static Map<String, String> parseOptions(String args) {
        Map<String, String> result = new HashMap<>();
        String key = null;
        if (args != null) {
            for (String part : args.split(",")) {
                int eq = part.indexOf('=');
                if (eq > 0) result.put(key = part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                else if (key != null) result.put(key, result.get(key) + "," + part.trim()); // a list value: rule=a#x,b#y
            }
        }
        return result;
    }

    public KernelServiceProvider getProvider() { return provider; }
    public String getInstallDir() { return installDir; }
    /**
     * Same value as getInstallDir.
     */
    public String getJavaAgentInstallDir() { return installDir; }
    /**
     * True only when java.version starts with "1.8"; a missing property counts as "".
     */
    public boolean isJava18() { return System.getProperty("java.version", "").startsWith("1.8"); }
    public String getDefaultLogDirectory() { return logDir; }
    /**
     * True when java.vm.name contains "J9".
     */
    public boolean isDeadlockProneJVM() { return System.getProperty("java.vm.name", "").contains("J9"); }
    public boolean isInitialized() { return initialized; }
    public IKernel getKernel() { return this; }
    public IConfigManager getConfigManager() { return configManager; }
}
