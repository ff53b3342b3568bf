package com.fenvetra.ee.agent.appagent.kernel.spi;

/** A service on the boot path; told about changes of the properties it registered for. */
public interface BootService extends AgentService {
    void servicePropertyChanged(String serviceName, String propertyName, String value);
}
