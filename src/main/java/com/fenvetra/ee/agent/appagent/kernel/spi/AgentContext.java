package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.util.spi.TimedExecutor;

/** What a service gets from the kernel: other services, the scheduler, the configuration. */
public interface AgentContext {
    Object getService(Class<?> serviceType);

    TimedExecutor getScheduler();

    AgentConfig getConfiguration();

    Agent getAgent();
}
