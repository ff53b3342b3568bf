package com.fenvetra.ee.controller.api.constants;

/**
 * Value of a metric a function reads.
 */
public enum FunctionType
{
    CURRENT, SUM, COUNT, GROUP_COUNT, MIN, MAX, VALUE
}
