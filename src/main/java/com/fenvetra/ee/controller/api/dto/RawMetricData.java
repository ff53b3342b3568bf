/*
 * Pairs a raw metric's identifier with its value for Java serialization; both fields are set
 * through plain setters and are null until then.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class RawMetricData implements Serializable {
    private static final long serialVersionUID = 1L;
    private RawMetricIdentifier metricIdentifier;
    /**
     * A RawMetricValue, a separate type from the MetricValue held by MetricDataTimeslice.
     */
    private RawMetricValue metricValue;

    public RawMetricIdentifier getMetricIdentifier() { return this.metricIdentifier; }
    public void setMetricIdentifier(RawMetricIdentifier metricIdentifier) { this.metricIdentifier = metricIdentifier; }
    public RawMetricValue getMetricValue() { return this.metricValue; }
    public void setMetricValue(RawMetricValue metricValue) { this.metricValue = metricValue; }
}
