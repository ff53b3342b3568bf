package com.fenvetra.ee.controller.api.constants;

/**
 * Kind of application diagnostic data.
 */
public enum ApplicationDiagnosticDataType
{
    ERROR
}
