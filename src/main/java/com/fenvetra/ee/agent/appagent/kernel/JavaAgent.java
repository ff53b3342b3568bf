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
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.kernel.spi.IKernel;
import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgentCore;
import com.fenvetra.ee.agent.appagent.kernel.spi.KernelContext;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataSet;
import com.fenvetra.util.org.apache.log4j.FileAppender;
import com.fenvetra.util.org.apache.log4j.Logger;
import com.fenvetra.util.org.apache.log4j.PatternLayout;
import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.util.HashMap;
import java.util.Map;

/**
 * The premain class: sets up the boot path (registries and delegators), registers itself and the
 * service provider with JavaAgentBootExtension, and starts the agent's services.
 * Options: -javaagent:agent.jar=key=value,... ; "logs" names the log directory, "channel" the
 * configuration channel's class (default: the controller stand-in under stubs/), the rest are laid
 * over every service's configuration.
 */
public class JavaAgent implements JavaAgentCore, IKernel {
    private static final String DEFAULT_CHANNEL = "com.fenvetra.ee.agent.appagent.stubs.StubConfigurationChannel";
    private static volatile JavaAgent agent;
    private final String installDir;
    private final String logDir;
    private final Map<String, String> options;
    private final IConfigManager configManager;
    private final KernelServiceProvider provider;
    private final KernelAgentContext context;
    private volatile boolean initialized;

    public static void premain(String args, Instrumentation inst) {
        start(args, inst, true);
    }

    public static void agentmain(String args, Instrumentation inst) {
        start(args, inst, false);
    }

    /** Starts the agent once; what premain and agentmain call. */
    public static synchronized JavaAgent start(String args, Instrumentation inst, boolean atJvmInit) {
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
        AgentEntryPoint.reTransformSupported = inst.isRetransformClassesSupported();
        options = parseOptions(args);
        File jar = new File(JavaAgent.class.getProtectionDomain().getCodeSource().getLocation().getPath());
        installDir = jar.getParentFile().getAbsolutePath();
        logDir = options.containsKey("logs") ? options.remove("logs") : new File(installDir, "logs").getAbsolutePath();
        String channel = options.remove("channel");
        new File(logDir).mkdirs();
        Logger root = Logger.getRootLogger();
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
        BaseMethodInterceptorDelegatorBoot.register(new FastMethodInterceptorDelegatorImpl());
        BaseMethodInterceptorDelegatorBoot.register(new HotspotInterceptorDelegatorImpl());
        EUMMethodInterceptorDelegatorBoot.setRegisteredImplementation(new EUMMethodInterceptorDelegatorImpl());
        try {
            configManager = new ConfigManager((IConfigurationChannel) Class.forName(channel != null ? channel : DEFAULT_CHANNEL).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create the configuration channel", e);
        }
        provider = new KernelServiceProvider(atJvmInit);
        context = new KernelAgentContext(inst, installDir, logDir, configManager);
        KernelContext.setInstance(new KernelContext(context, installDir));
        AgentBootExtension ext = JavaAgentBootExtension.getInstance();
        ext.setJavaAgent(this);
        ext.setBootServiceProvider(provider);
    }

    private void startServices(Instrumentation inst) {
        Logger log = Logger.getLogger(JavaAgent.class);
        log.info("agent starting in " + installDir + ", logs in " + logDir);
        initialized = true;
        provider.setRegistered(true);
        log.info("agent started");
    }

    /** The service's configuration from the configuration channel, with the agent's options laid over it. */
    ServiceConfig configFor(String serviceName) {
        return configFor(configManager, serviceName, options);
    }

    static ServiceConfig configFor(IConfigManager configManager, String serviceName, Map<String, String> options) {
        Map<String, String> props = new HashMap<>();
        DataSet ds = configManager.getServiceConfig(serviceName);
        if (ds != null && ds.getDescriptor().getProperties() != null) props.putAll(ds.getDescriptor().getProperties());
        props.putAll(options);
        return new ServiceConfig(serviceName, "agent", props, ds == null ? null : ds.getDescriptor().getClassFilters());
    }

    static Map<String, String> parseOptions(String args) {
        Map<String, String> result = new HashMap<>();
        if (args != null) {
            for (String part : args.split(",")) {
                int eq = part.indexOf('=');
                if (eq > 0) result.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return result;
    }

    public KernelServiceProvider getProvider() { return provider; }
    public String getInstallDir() { return installDir; }
    public String getJavaAgentInstallDir() { return installDir; }
    public boolean isJava18() { return System.getProperty("java.version", "").startsWith("1.8"); }
    public String getDefaultLogDirectory() { return logDir; }
    public boolean isDeadlockProneJVM() { return System.getProperty("java.vm.name", "").contains("J9"); }
    public boolean isInitialized() { return initialized; }
    public IKernel getKernel() { return this; }
    public IConfigManager getConfigManager() { return configManager; }
}
