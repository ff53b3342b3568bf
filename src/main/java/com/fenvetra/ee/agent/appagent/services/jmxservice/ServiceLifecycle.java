/*
 * Declares three lifecycle calls: apply string properties, start and stop.
 */
package com.fenvetra.ee.agent.appagent.services.jmxservice;

import java.util.Map;

public interface ServiceLifecycle {

    void applyProperties(Map<String, String> properties);
    void startService();
    void stopService();
}
