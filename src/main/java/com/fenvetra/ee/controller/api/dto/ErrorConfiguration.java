/*
 * Error configuration with no fields of its own; each getDefaultValue call returns a new instance.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Error detection configuration of an application.
 */
public class ErrorConfiguration implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    public static ErrorConfiguration getDefaultValue()
    {
        return new ErrorConfiguration();
    }
}
