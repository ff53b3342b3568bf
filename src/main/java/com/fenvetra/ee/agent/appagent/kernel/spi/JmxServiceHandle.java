package com.fenvetra.ee.agent.appagent.kernel.spi;

/** The JMX service's status as other services see it. */
public interface JmxServiceHandle {
}
