package com.fenvetra.ee.controller.api.constants;

/**
 * Kind of key correlating events.
 */
public enum EventCorrelationType
{
}
