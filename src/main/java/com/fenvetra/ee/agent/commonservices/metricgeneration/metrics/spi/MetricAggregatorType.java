package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

/**
 * Kind of aggregation applied to the samples of a metric.
 */
public enum MetricAggregatorType
{
    /** The samples are added up (the engine's counts and times). */
    SUM
}
