package com.fenvetra.ee.controller.api.constants;

/**
 * How missing metric values are handled.
 */
public enum MetricHoleHandlingType
{
}
