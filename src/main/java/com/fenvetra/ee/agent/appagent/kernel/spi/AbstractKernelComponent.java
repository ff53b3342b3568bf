package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.jmxservice.JmxService;
import com.fenvetra.util.org.apache.log4j.Logger;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Base of the kernel's helper components: holds the logger they report through and, when the agent's JMX service
 * runs, registers the component as a management bean under its type name.
 */
public abstract class AbstractKernelComponent {
    public static final String MBEAN_DOMAIN = "com.fenvetra.ee.agent";
    private static final String JMX_SERVICE_NAME = "JMXService";
    protected final Logger logger;

    protected AbstractKernelComponent(Logger logger) {
        this.logger = logger;
        AgentBootExtension ext = JavaAgentBootExtension.getInstance();
        AgentService jmx = ext.getBootServiceProvider() == null ? null : ext.getServiceForName(JMX_SERVICE_NAME);
        if (jmx instanceof JmxService) {
            try {
                ((JmxService) jmx).registerMBean(this, new ObjectName(MBEAN_DOMAIN + ":type=" + getMBeanTypeName()));
            } catch (MalformedObjectNameException e) {
                logger.warn(getMBeanTypeName(), e);
            }
        }
    }

    /** @return the type name the component's management bean is registered under. */
    protected abstract String getMBeanTypeName();
}
