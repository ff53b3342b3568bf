/*
 * An error configuration subtype whose static getDefaultValue hides the parent's and returns a new
 * instance each call.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Error detection configuration of Php agents.
 */
public class PhpErrorConfiguration extends ErrorConfiguration
{
    private static final long serialVersionUID = 1L;

    public static PhpErrorConfiguration getDefaultValue()
    {
        return new PhpErrorConfiguration();
    }
}
