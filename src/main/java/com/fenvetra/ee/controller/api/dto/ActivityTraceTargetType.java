package com.fenvetra.ee.controller.api.dto;

/**
 * What an activity trace is aimed at.
 */
public enum ActivityTraceTargetType
{
    TRACE_CUSTOM_CLASS_NAME_METHOD
}
