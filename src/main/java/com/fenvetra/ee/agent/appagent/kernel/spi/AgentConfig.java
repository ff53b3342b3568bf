package com.fenvetra.ee.agent.appagent.kernel.spi;

/** Where the agent writes and how it is configured. */
public interface AgentConfig {
    String getLogsDir();

    IConfigManager getConfigManager();

    /** @return the registry engine metrics are aggregated in, or null where there is none. */
    com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorRegistry getMetricRegistry();
}
