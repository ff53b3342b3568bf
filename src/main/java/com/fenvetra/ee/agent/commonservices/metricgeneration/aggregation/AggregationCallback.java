package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

/**
 * Provides a callback for notification of aggregator completion.
 */
public interface AggregationCallback {

    void onAggregate(long id);
}
