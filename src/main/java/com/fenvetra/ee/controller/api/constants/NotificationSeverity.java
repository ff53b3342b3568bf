package com.fenvetra.ee.controller.api.constants;

/**
 * Severity of an event.
 */
public enum NotificationSeverity
{
    WARN, ERROR
}
