package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregator;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

/** Defines common API for all aggregated metrics. An aggregated metric controls both aggregation and
 * rollup for a specific metric. It also knows the registered metric identifier for its
 * metric type.
 */
public interface AggregatedMetric extends MetricAggregator {

    void setId(long id);

    void recordFlagged(long metricValue, boolean flagged);

    void addValue(long value);

    void setInterval(long interval);

    boolean isComplete();

    RawMetricValue getRawMetricValue();

    long getCount();

    void reset();

    void finish();

    void setCallback(AggregationCallback callback);
}
