/*
 * Reads each service's configuration straight from the configuration channel and keeps, per
 * service and property, the services to notify when that property changes. Listeners are
 * registered under the key serviceName/propertyName, and propertyChanged calls every listener
 * under the same key in registration order.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Service configuration from the configuration channel, and the services listening to its properties. */
public class ConfigManager implements IConfigManager {
    private final IConfigurationChannel channel;
    /**
     * Keyed by serviceName + "/" + propertyName; the copy-on-write lists can be read by
     * propertyChanged while new listeners are added.
     */
    private final Map<String, List<BootService>> listeners = new ConcurrentHashMap<>();

    public ConfigManager(IConfigurationChannel channel) {
        this.channel = channel;
    }

    public DataSet getServiceConfig(String serviceName) {
        return channel.getServiceConfig(serviceName);
    }

    public void registerConfigPropertyChangeListener(String serviceName, String propertyName, BootService listener) {
        // The same listener added twice is stored twice and so notified twice.
        listeners.computeIfAbsent(serviceName + "/" + propertyName, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void registerConfigPropertyChangeListener(String serviceName, String[] propertyNames, BootService listener) {
        for (String name : propertyNames) registerConfigPropertyChangeListener(serviceName, name, listener);
    }

    /** Tells the listeners of the property about its new value. */
    public void propertyChanged(String serviceName, String propertyName, String value) {
        // A property nobody registered for finds the empty List.of() and notifies no one.
        for (BootService l : listeners.getOrDefault(serviceName + "/" + propertyName, List.of())) {
            l.servicePropertyChanged(serviceName, propertyName, value);
        }
    }
}
