package com.fenvetra.ee.controller.api.constants;

/**
 * Unit of a condition threshold.
 */
public enum ConditionUnitType
{
    ABSOLUTE, BASELINE_STANDARD_DEVIATION, BASELINE_PERCENTAGE, BASELINE_PERCENTILE
}
