/*
 * An error configuration subtype whose static factory hides none of the parent's and builds a new
 * instance each call.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Error detection configuration of .NET agents.
 */
public class DotNetErrorConfiguration extends ErrorConfiguration
{
    private static final long serialVersionUID = 1L;

    public static DotNetErrorConfiguration getDefaultDotNetValue()
    {
        return new DotNetErrorConfiguration();
    }
}
