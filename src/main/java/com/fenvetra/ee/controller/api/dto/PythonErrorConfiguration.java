/*
 * An error configuration subtype; its static getDefaultValue hides the parent's and builds a new
 * instance every time.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Error detection configuration of Python agents.
 */
public class PythonErrorConfiguration extends ErrorConfiguration
{
    private static final long serialVersionUID = 1L;

    public static PythonErrorConfiguration getDefaultValue()
    {
        return new PythonErrorConfiguration();
    }
}
