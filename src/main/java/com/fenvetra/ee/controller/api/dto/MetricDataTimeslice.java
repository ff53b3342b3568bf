/*
 * Holds the start time and value of one metric time slice; MetricData reads the value of its first
 * slice.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * The value of a metric in one time slice.
 */
public class MetricDataTimeslice implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    private long startTime;
    /**
     * May be null; MetricData then treats the first slice as having no value and substitutes a new
     * MetricValue.
     */
    private MetricValue metricValue;

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public MetricValue getMetricValue()
    {
        return metricValue;
    }

    public void setMetricValue(MetricValue metricValue)
    {
        this.metricValue = metricValue;
    }
}
