/*
 * Checked exception signalling that an aggregator could not be obtained. Each of its four
 * constructors passes its message and cause straight to Exception.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

/** Thrown when an aggregator cannot be obtained.
 */
public class MetricAggregationException extends Exception {

    public MetricAggregationException() {
    }

    public MetricAggregationException(String s) {
        super(s);
    }

    public MetricAggregationException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public MetricAggregationException(Throwable throwable) {
        super(throwable);
    }
}
