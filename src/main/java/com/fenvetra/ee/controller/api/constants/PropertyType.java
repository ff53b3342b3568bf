package com.fenvetra.ee.controller.api.constants;

/**
 * Type of a property value.
 */
public enum PropertyType
{
    STRING, FILE, INTEGER, FLOATING_POINT, BOOLEAN
}
