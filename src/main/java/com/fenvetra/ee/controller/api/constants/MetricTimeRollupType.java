package com.fenvetra.ee.controller.api.constants;

/**
 * How a metric is rolled up over time.
 */
public enum MetricTimeRollupType
{
}
