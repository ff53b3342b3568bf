package com.fenvetra.ee.controller.api.constants;

/**
 * Performance state of a request.
 */
public enum PerformanceState
{
    UNDEFINED, UNKNOWN, NORMAL, WARNING, CRITICAL
}
