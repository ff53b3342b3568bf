package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

/** Adds up the values recorded into one metric and counts them. */
public class SumAggregatedMetric implements AggregatedMetric {
    private long id;
    private long sum;
    private long count;
    private boolean complete;
    private AggregationCallback callback;

    public void setId(long id) {
        this.id = id;
    }

    public MetricAggregatorType getAggregatorType() {
        return MetricAggregatorType.SUM;
    }

    public synchronized void addValue(long value) {
        sum += value;
        count++;
    }

    public synchronized void recordRollup(long metricValue, long duration, long numSamples, long sumOfSquares) {
        sum += metricValue;
        count += numSamples;
    }

    public void recordFlagged(long metricValue, boolean flagged) {
        addValue(metricValue);
    }

    /** A sum does not depend on the length of the interval. */
    public void setInterval(long interval) {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    /** RawMetricValue carries no fields in this build, so the sum is read through {@link #getSum()}. */
    public RawMetricValue getRawMetricValue() {
        return new RawMetricValue();
    }

    public synchronized long getSum() {
        return sum;
    }

    public synchronized long getCount() {
        return count;
    }

    public synchronized void reset() {
        sum = 0;
        count = 0;
        complete = false;
    }

    public void finish() {
        synchronized (this) {
            complete = true;
        }
        if (callback != null) callback.onAggregate(id);
    }

    public void setCallback(AggregationCallback callback) {
        this.callback = callback;
    }
}
