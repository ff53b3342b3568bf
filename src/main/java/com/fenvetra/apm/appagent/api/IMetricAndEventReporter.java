package com.fenvetra.apm.appagent.api;

/** Takes the agent's own metrics for the controller. */
public interface IMetricAndEventReporter {
    void reportAverageMetric(String metricName, long value);
}
