package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

/**
 * Provides methods to aggregate information into a metric.
 */
public interface MetricAggregator {

    void setId(long id);

    void recordRollup(long metricValue, long duration, long numSamples, long sumOfSquares);

	MetricAggregatorType getAggregatorType();
}
