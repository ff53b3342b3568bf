// STAND-IN for the controller (the server that commands agents), which is not part of this build.
// It records which service configurations the agent asked for and answers each with the default
// configuration: no properties set, so every service runs on its built-in defaults (the agent's
// own options, -javaagent:<jar>=key=value,..., are laid over this by the kernel).
package com.fenvetra.ee.agent.appagent.stubs;

import com.fenvetra.ee.agent.appagent.kernel.ServiceConfig;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataSet;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubConfigurationChannel implements IConfigurationChannel {
    /** Every service name the agent asked for, in order. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    public DataSet getServiceConfig(String serviceName) {
        REQUESTS.add(serviceName);
        return new ServiceConfig(serviceName, "stub", new HashMap<>(), null);
    }
}
