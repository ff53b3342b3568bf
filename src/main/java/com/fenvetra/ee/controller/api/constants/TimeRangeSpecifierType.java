package com.fenvetra.ee.controller.api.constants;

/**
 * Kind of time range.
 */
public enum TimeRangeSpecifierType
{
    BEFORE_NOW, BEFORE_TIME, AFTER_TIME, BETWEEN_TIMES, ALL, NON_RESTRICTIVE_ALL
}
