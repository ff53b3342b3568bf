package com.fenvetra.ee.controller.api.dto;

/**
 * The time slices of one metric, the most recent first.
 */
public class MetricData implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    private long metricId;
    private MetricDataTimeslice[] dataTimeslices;

    public long getMetricId()
    {
        return metricId;
    }

    public void setMetricId(long metricId)
    {
        this.metricId = metricId;
    }

    public MetricDataTimeslice[] getDataTimeslices()
    {
        return dataTimeslices;
    }

    public void setDataTimeslices(MetricDataTimeslice[] dataTimeslices)
    {
        this.dataTimeslices = dataTimeslices;
    }

    /** The value of the first time slice, or null if there is none. */
    public static MetricValue getMetricValueForFirstTimeslice(MetricData data)
    {
        if (data == null || data.dataTimeslices == null || data.dataTimeslices.length == 0)
            return null;
        return data.dataTimeslices[0].getMetricValue();
    }

    /** The value of the first time slice, never null. */
    public static MetricValue getSafeMetricValueForTimeslice(MetricData data)
    {
        MetricValue value = getMetricValueForFirstTimeslice(data);
        return value == null ? new MetricValue() : value;
    }

    /** The value (or maximum) of the first time slice, 0 if there is none. */
    public static long getMetricValueForFirstTimeslice(MetricData data, boolean returnMax)
    {
        MetricValue value = getSafeMetricValueForTimeslice(data);
        return returnMax ? value.getMax() : value.getValue();
    }
}
