/*
 * Keeps every MBean handed to registerMBean in an insertion-ordered map and registers it with the
 * platform MBeanServer while the service is started. start registers all recorded beans, and later
 * calls register straight away. stop unregisters each recorded name but keeps the map, so a later
 * start registers everything again. Failures are logged as warnings, not thrown. The inner
 * Lifecycle forwards to start and stop, and hotDisable and hotEnable toggle the shared
 * MetricsCollector.
 */
package com.fenvetra.ee.agent.appagent.services.jmxservice;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext;
import com.fenvetra.ee.agent.appagent.kernel.spi.JmxServiceHandle;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;
import com.fenvetra.util.org.apache.log4j.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import java.lang.management.ManagementFactory;
import java.util.LinkedHashMap;
import java.util.Map;

/** The JMX service the agent creates: registers the agent's MBeans with the platform MBeanServer. */
public class JmxServiceImpl extends JmxService implements JmxServiceHandle {
    private static final Logger logger = Logger.getLogger(JmxServiceImpl.class.getName());
    /**
     * Guarded by this object's monitor. Entries are never removed, and LinkedHashMap keeps
     * registration order for both start and stop.
     */
    private final Map<ObjectName, Object> mbeans = new LinkedHashMap<ObjectName, Object>();
    private final Lifecycle lifecycle = new Lifecycle();
    private AgentContext serviceContext;
    private volatile boolean started;

    public String getName() { return "JMXService"; }
    public void setServiceContext(AgentContext serviceContext) { this.serviceContext = serviceContext; }
    public void configure(DataDescriptor configuration) { }

    public synchronized void start() {
        started = true;
        for (Map.Entry<ObjectName, Object> e : mbeans.entrySet()) register(e.getValue(), e.getKey());
    }

    public void allServicesStarted() { }

    public synchronized void stop() {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        for (ObjectName name : mbeans.keySet()) {
            try { if (server.isRegistered(name)) server.unregisterMBean(name); } catch (Exception e) { logger.warn(name, e); }
        }
        started = false;
    }

    public void hotDisable() { MetricsCollector.getInstance().setEnabled(false); }
    public void hotEnable() { MetricsCollector.getInstance().setEnabled(true); }
    public JmxServiceHandle getStatus() { return this; }

    public synchronized void registerMBean(Object instance, ObjectName objectName) {
        mbeans.put(objectName, instance);
        // Before start, or after stop, the bean is only recorded and is registered by the next
        // start.
        if (started) register(instance, objectName);
    }

    private void register(Object instance, ObjectName objectName) {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            // Skipping names already present lets start run repeatedly and lets beans registered
            // elsewhere coexist without an exception.
            if (!server.isRegistered(objectName)) server.registerMBean(instance, objectName);
        } catch (Exception e) {
            logger.warn(objectName, e);
        }
    }

    public ServiceLifecycle getLifecycle() { return lifecycle; }

    /** Lifecycle of the service; its order is the number of MBeans registered. */
    class Lifecycle implements ServiceLifecycle, Ordered {
        public void applyProperties(Map<String, String> properties) { }
        public void startService() { start(); }
        public void stopService() { stop(); }
        /**
         * Locks the outer instance because mbeans is guarded by it; for example, three recorded
         * beans give order 3.
         */
        public int getOrder() { synchronized (JmxServiceImpl.this) { return mbeans.size(); } }
    }
}
