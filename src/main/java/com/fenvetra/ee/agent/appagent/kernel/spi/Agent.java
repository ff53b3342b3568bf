package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.apm.appagent.api.IMetricAndEventReporter;
import com.fenvetra.ee.util.spi.TimedExecutor;

/** The running agent as its services see it. */
public interface Agent {
    TimedExecutor getTimedExecutor();

    LifeCycleManager getLifeCycleManager();

    interface LifeCycleManager {
        IMetricAndEventReporter getMetricAndEventReporter();
    }
}
