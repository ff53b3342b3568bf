package com.fenvetra.ee.controller.api.constants;

/**
 * How a metric is rolled up across a cluster.
 */
public enum MetricClusterRollupType
{
}
