package com.fenvetra.ee.controller.api.constants;

/**
 * Instrumentation level of an application.
 */
public enum InstrumentationLevel
{
    PRODUCTION
}
