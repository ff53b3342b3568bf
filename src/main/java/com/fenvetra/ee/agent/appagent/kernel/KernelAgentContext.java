/*
 * Gives the agent's services one object that answers every kernel-side context interface. It holds
 * the JVM Instrumentation, the base and logs directories and the config manager passed to its
 * constructor, plus a class-keyed service map the kernel fills through addService. Each accessor
 * returning an AgentConfig, Agent, LifeCycleManager or IMetricAndEventReporter returns this same
 * instance, so a caller walking from context to agent to life-cycle manager to reporter stays on
 * one object. Metrics reported to it are written to the log.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.apm.appagent.api.IMetricAndEventReporter;
import com.fenvetra.ee.agent.appagent.kernel.spi.Agent;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentConfig;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext2;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.DefaultMetricAggregatorRegistry;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorRegistry;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.spi.TimedExecutor;
import com.fenvetra.util.org.apache.log4j.Logger;
import java.lang.instrument.Instrumentation;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What the kernel gives its services: the JVM's Instrumentation, the scheduler, the configuration, other services. */
public class KernelAgentContext implements AgentContext2, AgentConfig, Agent.LifeCycleManager, IMetricAndEventReporter {
    private static final Logger LOG = Logger.getLogger(KernelAgentContext.class);
    private final Instrumentation instrumentation;
    private final String logsDir;
    private final String baseDir;
    private final IConfigManager configManager;
    /**
     * Keyed by the exact Class passed to addService, and getService does no supertype lookup: a
     * lookup by an interface finds a service only if it was added under that interface.
     * ConcurrentHashMap rejects null keys and values.
     */
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public KernelAgentContext(Instrumentation instrumentation, String baseDir, String logsDir, IConfigManager configManager) {
        this.instrumentation = instrumentation;
        this.baseDir = baseDir;
        this.logsDir = logsDir;
        this.configManager = configManager;
    }

    /**
     * Package-private, so only kernel code in this package adds services; a second add under the
     * same type replaces the first.
     */
    void addService(Class<?> type, Object service) {
        services.put(type, service);
    }

    public Object getService(Class<?> serviceType) { return services.get(serviceType); }
    /**
     * Fetched from the provider on every call rather than cached, so it follows whatever executor
     * the provider returns at that moment.
     */
    public TimedExecutor getScheduler() { return ScheduledExecutorProvider.getTimedExecutor(); }
    public TimedExecutor getTimedExecutor() { return getScheduler(); }
    public AgentConfig getConfiguration() { return this; }
    public AgentConfig getAgentEnvironment() { return this; }
    public AgentConfig getAgentConfig() { return this; }
    public AgentConfig getServiceContext() { return this; }
    public Agent getAgent() { return this; }
    public LifeCycleManager getLifeCycleManager() { return this; }
    public IMetricAndEventReporter getMetricAndEventReporter() { return this; }
    public Instrumentation getInstrumentation() { return instrumentation; }
    public Instrumentation getMemorySource() { return instrumentation; }
    public String getLogsDir() { return logsDir; }
    public String getBaseDirectory() { return baseDir; }
    /**
     * Takes the first space-separated token of sun.java.command: "app.Main --port 80" gives
     * "app.Main". When the property is unset the id is "agent".
     */
    public String getAgentId() { return System.getProperty("sun.java.command", "agent").split(" ")[0]; }
    public IConfigManager getConfigManager() { return configManager; }
    /**
     * Created once per context, so every service asking this context sees the same registry.
     */
    private final MetricAggregatorRegistry metricRegistry = new DefaultMetricAggregatorRegistry();
    public MetricAggregatorRegistry getMetricRegistry() { return metricRegistry; }

    /** The controller that would take the agent's metrics is not part of this build: they go to the agent log. */
    public void reportAverageMetric(String metricName, long value) {
        LOG.info("metric " + metricName + " = " + value);
    }
}
