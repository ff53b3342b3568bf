package com.fenvetra.ee.agent.appagent.kernel.spi;

/** The channel through which the controller delivers configuration. */
public interface IConfigurationChannel {
    /** @return the configuration of the named service, or null. */
    com.fenvetra.ee.agent.appagent.kernel.spi.data.DataSet getServiceConfig(String serviceName);
}
