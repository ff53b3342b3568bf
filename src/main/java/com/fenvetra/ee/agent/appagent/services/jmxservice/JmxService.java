package com.fenvetra.ee.agent.appagent.services.jmxservice;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentKernelService;
import com.fenvetra.ee.agent.appagent.kernel.spi.ConfigurationException;
import com.fenvetra.ee.agent.appagent.kernel.spi.InstrumentationException;
import com.fenvetra.ee.agent.appagent.kernel.spi.JmxServiceHandle;
import com.fenvetra.ee.agent.appagent.kernel.spi.StartException;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;

import javax.management.ObjectName;

/**
 * Kernel service exposed via JMX.
 *
 */
public abstract class JmxService extends BaseService implements AgentKernelService {

    /**
     *
     * @return name of this service
     */
    abstract public String getName();

    /**
     * Sets the current service execution context.
     * 
     * @param serviceContext the service context
     */
    abstract public void setServiceContext(AgentContext serviceContext);

    /**
     * Configures the service state.
     *
     * @param configuration configuration data
     * @throws ConfigurationException throw exception if there is a problem w/ configuration
     */
    abstract public void configure(DataDescriptor configuration) throws ConfigurationException;

    /**
     * Start the service
     * @throws StartException an error occured during startup
     */
    abstract public void start() throws StartException;

    /**
     * Called when all services were started
     */
    abstract public void allServicesStarted();

    /**
     * Stop the service.
     * @throws InstrumentationException an error occurred during shutdown
     */
    abstract public void stop() throws InstrumentationException;

    /**
     * Disable the service at runtime.
     */
    abstract public void hotDisable();

    /**
     * Enable the service at runtime.
     */
    abstract public void hotEnable();

    /**
     *
     * @return a JmxServiceHandle for this service
     */
    abstract public JmxServiceHandle getStatus();

    /**
     * Register an MBean
     * @param instance the instance to register as an MBean
     * @param objectName the name of the MBean
     */
    abstract public void registerMBean(Object instance, ObjectName objectName);

    /**
     * @return the lifecycle object of the JMX service
     */
    abstract public ServiceLifecycle getLifecycle();
}
