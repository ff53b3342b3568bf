/*
 * Gives a service its configuration data by service name, and lets a BootService register for
 * changes to one or several named properties of a service.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataSet;

public interface IConfigManager {
    DataSet getServiceConfig(String serviceName);

    void registerConfigPropertyChangeListener(String serviceName, String propertyName, BootService listener);

    void registerConfigPropertyChangeListener(String serviceName, String[] propertyNames, BootService listener);
}
